/*
 * A shared Callable whose call always returns null.
 */
package app.vision.common;

import com.google.android.gms.common.internal.GmsLogger;
import com.google.mlkit.vision.common.internal.MobileVisionBase;

import java.util.concurrent.Callable;

public final class NoOpCallable implements Callable {

    public static final NoOpCallable INSTANCE;

    static {
        NoOpCallable callable = new NoOpCallable();
        INSTANCE = callable;
    }

    @Override
    public final Object call() {
        // Reading this static field makes the JVM initialize MobileVisionBase first if it is not
        // yet initialized.
        GmsLogger gmsLogger = MobileVisionBase.e;
        return null;
    }

}
