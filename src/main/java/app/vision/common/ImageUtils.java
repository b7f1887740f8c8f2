/*
 * Exposes a shared ImageUtils instance; class initialization first creates a GmsLogger named
 * MLKitImageUtils.
 */
package app.vision.common;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.GmsLogger;

@KeepForSdk
public final class ImageUtils {

    static {
        new GmsLogger("MLKitImageUtils");
    }

    public static final ImageUtils INSTANCE;

    static {
        INSTANCE = new ImageUtils();
    }

}
