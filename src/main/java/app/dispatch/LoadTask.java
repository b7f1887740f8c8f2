package app.dispatch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.google.android.spw.system.ReaderControl;

/**
 * PictureKit's decode of one picture off the main thread: the file at path, sampled down to about
 * the expected size, goes into the document's picture cache under key; then the path counts as
 * loaded (its time recorded, its loading mark cleared) and the document view is redrawn.
 */
final class LoadTask implements Runnable {

    private final PictureKit kit;
    private final byte type;
    private final String key;
    private final float expectedWidth;
    private final float expectedHeight;
    private final String path;
    private final ReaderControl control;

    LoadTask(PictureKit kit, byte type, String key, float expectedWidth, float expectedHeight,
             String path, ReaderControl control) {
        this.kit = kit;
        this.type = type;
        this.key = key;
        this.expectedWidth = expectedWidth;
        this.expectedHeight = expectedHeight;
        this.path = path;
        this.control = control;
    }

    @Override
    public void run() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = PictureKit.calculateSampleSize(path, expectedWidth, expectedHeight);
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null && control.getSettings() != null) {
                control.getSettings().getPictureCache().putBitmap(bitmap, key);
            }
        } catch (Throwable t) {
            // A picture that cannot be decoded stays undrawn; the next draw may try again.
        } finally {
            kit.lastLoadTimes.put(path, System.currentTimeMillis());
            kit.loadingKeys.remove(path);
        }
        View view = control.getView();
        if (view != null) {
            view.postInvalidate();
        }
    }
}
