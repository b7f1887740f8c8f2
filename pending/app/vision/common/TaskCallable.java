/*
 * One Callable type that runs one of three jobs chosen by kind, with primary and secondary holding
 * that job's two inputs as plain Objects that call casts back. Kind 0 passes an image to a text
 * recognizer, kind 1 writes Boolean.FALSE into a ModelStore, and any other kind fetches a value
 * for an app only when storage consent checks pass. A kind that does not match the stored objects'
 * types fails with ClassCastException at call time.
 */
package app.vision.common;

import errors.MlKitException;
import image.ImageInput;
import models.ModelStore;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.mlkit_vision_common.zzkn;
import com.google.android.gms.measurement.internal.zzin;
import com.google.android.gms.measurement.internal.zznc;
import com.google.android.gms.measurement.internal.zzo;
import com.google.mlkit.vision.common.internal.MobileVisionBase;
import com.google.mlkit.vision.text.internal.TextRecognizerImpl;

import java.util.concurrent.Callable;

public final class TaskCallable implements Callable {
    public final int kind;
    public final Object primary;
    public final Object secondary;

    public TaskCallable(int kind, Object first, Object second) {
        this.kind = kind;
        this.primary = first;
        this.secondary = second;
    }

    /**
     * Note the order: the recognizer goes into secondary and the image into primary, which is how
     * case 0 reads them back.
     */
    public TaskCallable(TextRecognizerImpl recognizer, ImageInput imageInput) {
        this.kind = 0;
        this.secondary = recognizer;
        this.primary = imageInput;
    }

    @Override
    public final Object call() throws MlKitException {
        String result = null;
        Object first = this.primary;
        Object second = this.secondary;
        switch (this.kind) {
            case 0:
                ImageInput imageInput = (ImageInput) first;
                MobileVisionBase recognizer = (TextRecognizerImpl) second;
                zzkn trace = zzkn.zze("detectorTaskWithResource#run");
                trace.zzb();
                Object detected;
                try {
                    detected = recognizer.b.b(imageInput);
                } catch (Throwable t) {
                    // a failing close must not hide the original error
                    try {
                        trace.close();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                    throw t;
                }
                trace.close();
                return detected;
            case 1:
                ModelStore.put((ModelStore) first, (String) second, Boolean.FALSE);
                return null;
            // Every kind other than 0 and 1 lands here, so second must be a zzo and first a zznc.
            default:
                zzo request = (zzo) second;
                String appId = request.a;
                Preconditions.i(appId);
                zznc service = (zznc) first;
                // Both service.D(appId) and zzin.e(100, request.v) must report ANALYTICS_STORAGE
                // through i; if either check fails, the denial is logged and result stays null.
                if (service.D(appId).i(zzin.zza.ANALYTICS_STORAGE) && zzin.e(100, request.v).i(zzin.zza.ANALYTICS_STORAGE)) {
                    result = service.e(request).g();
                } else {
                    service.zzj().o.b("Analytics storage consent denied. Returning null app instance id");
                }
                return result;
        }
    }
}
