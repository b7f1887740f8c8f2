/*
 * Failure callback, shared through INSTANCE, that writes a model-preload error and its exception
 * to the Android log under the tag MobileVisionBase.
 */
package app.vision.common;

import android.util.Log;

import com.google.android.gms.common.internal.GmsLogger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.mlkit.vision.common.internal.MobileVisionBase;

public final class ModelPreloadFailureListener implements OnFailureListener {

    public static final ModelPreloadFailureListener INSTANCE;

    static {
        ModelPreloadFailureListener modelPreloadFailureListener = new ModelPreloadFailureListener();
        INSTANCE = modelPreloadFailureListener;
    }

    @Override
    public final void onFailure(Exception e) {
        GmsLogger gmsLogger = MobileVisionBase.e;
        // Level 6 is Log.ERROR, so nothing is written unless error logging is enabled for
        // gmsLogger.a.
        if (Log.isLoggable(gmsLogger.a, 6)) {
            String prefix = gmsLogger.b;
            // A null gmsLogger.b leaves the bare message; otherwise it is put in front of the
            // message.
            String embedTag = prefix != null
                    ? prefix.concat("Error preloading model resource")
                    : "Error preloading model resource";
            Log.e("MobileVisionBase", embedTag, e);
        }

    }

}
