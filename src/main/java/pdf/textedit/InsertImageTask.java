/*
 * Inserts an image file onto the editor's current page. It first builds a matrix that scales the
 * image to half the size that would fit the page view, corrects it for the file's EXIF
 * orientation, and centres it in the visible area. The core then inserts the image with that
 * matrix, and each undo step added is recorded as IMAGE_ADD. On success the page is refreshed and
 * its image list is rebuilt and posted; on failure the image list is cleared. If the file's bounds
 * cannot be read, the matrix holds only the inverse editor scale.
 */
package pdf.textedit;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import app.logging.Logger2;
import editrecord.EditorActionType;
import app.exif.ExifHelper;
import android.util.Pair;

import java.util.ArrayList;

public final class InsertImageTask extends TimedTask {
    public final PdfTextEditorHelper editor;
    public final int pageIndex;
    public final String imagePath;

    public InsertImageTask(PdfTextEditorHelper editor, int pageIndex, String imagePath) {
        this.editor = editor;
        this.pageIndex = pageIndex;
        this.imagePath = imagePath;
    }

    @Override
    public final int getPriority() {
        // Same priority as AdjustImageTask.
        return 85;
    }

    @Override
    public final void run() {
        if (editor.core == null || pageIndex != editor.pageIndex || !PdfTextEditorHelper.isPageIndexValid(editor, pageIndex)) {
            Log.e("TextEditorHelper", "drop insertImage");
            return;
        }
        float[] matrixV = new float[9];
        Matrix matrix = new Matrix();
        // Starting with 1/scale turns view units into page units, the same division used by the
        // centring step below. For example, an editor scale of 2 gives 0.5.
        float scale = editor.pageView.getEditorScale();
        matrix.postScale(1 / scale, 1 / scale);
        matrix.getValues(matrixV);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight without decoding pixels. When the
        // file cannot be decoded they are not positive, and the placement block is skipped.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        if (imageWidth > 0 && imageHeight > 0) {
            float imageW = imageWidth;
            float imageH = imageHeight;
            int orientation = 0;
            // Any failure reading EXIF leaves orientation at 0,
            // ExifInterface.ORIENTATION_UNDEFINED, which is handled as no change.
            try {
                orientation = new ExifHelper(imagePath).getOrientation(0);
            } catch (Exception e) {
            }
            // Orientations that turn the image by 90 or 270 degrees swap its width and height
            Pair<Float, Float> imageSize;
            if (orientation != ExifInterface.ORIENTATION_TRANSPOSE
                    && orientation != ExifInterface.ORIENTATION_ROTATE_90
                    && orientation != ExifInterface.ORIENTATION_TRANSVERSE
                    && orientation != ExifInterface.ORIENTATION_ROTATE_270) {
                imageSize = new Pair<>(imageW, imageH);
            } else {
                imageSize = new Pair<>(imageH, imageW);
            }
            // imageSize is the displayed size after any 90-degree swap. Example: a 1000x2000 view
            // and an upright 4000x3000 image give ratios 0.25 and about 0.667. The minimum, 0.25,
            // is halved to an imageScale of 0.125.
            float widthRatio = editor.pageView.getMeasuredWidth() / imageSize.first;
            float heightRatio = editor.pageView.getMeasuredHeight() / imageSize.second;
            float imageScale = Math.min(widthRatio, heightRatio) / 2;
            // imageW and imageH are the unswapped image size in page units, used as rotation
            // pivots and offsets. With scale 2, 4000 / 2 * 0.125 = 250 and 3000 / 2 * 0.125 =
            // 187.5.
            imageW = imageW / scale * imageScale;
            imageH = imageH / scale * imageScale;
            // Post-concatenated after the 1/scale step, so each image pixel ends up scaled by
            // imageScale / scale.
            matrix.postScale(imageScale, imageScale);
            switch (orientation) {
                case ExifInterface.ORIENTATION_UNDEFINED:
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    // Mirroring across the y axis puts x in [-imageW, 0]. The shift by imageW
                    // moves it back to [0, imageW].
                    matrix.postScale(-1, 1);
                    matrix.postTranslate(imageW, 0);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    // Rotating about the origin puts the image in negative x and y. Translating by
                    // its full width and height moves it back into place.
                    matrix.postRotate(180);
                    matrix.postTranslate(imageW, imageH);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.postScale(1, -1);
                    matrix.postTranslate((imageH - imageW) / 2f, (imageW - imageH) / 2f);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.postScale(-1, 1);
                    matrix.postRotate(270, imageW / 2, imageH / 2);
                    matrix.postTranslate((imageH - imageW) / 2, (imageW - imageH) / 2);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    // Rotating about the centre leaves a swapped box centred on the same point,
                    // and the half-difference shift moves its corner to the origin. For a 300x200
                    // image, x spans 50..250 and y -50..250 after rotation; the shift of (-50, 50)
                    // gives 0..200 and 0..300.
                    matrix.postRotate(90, imageW / 2, imageH / 2);
                    matrix.postTranslate((imageH - imageW) / 2f, (imageW - imageH) / 2f);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.postScale(-1, 1);
                    matrix.postRotate(90, imageW / 2, imageH / 2);
                    matrix.postTranslate((imageH - imageW) / 2, (imageW - imageH) / 2);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // Same centre rotation and corner shift as the 90-degree case, turning the
                    // other way.
                    matrix.postRotate(270, imageW / 2, imageH / 2);
                    matrix.postTranslate((imageH - imageW) / 2f, (imageW - imageH) / 2f);
                    break;
                default:
                    // Unknown orientation values are logged and placed without any flip or
                    // rotation.
                    Log.e("Exif", "Invalid orientation: " + orientation);
                    break;
            }
            // Centres the image using half the gap between the view size and the displayed image
            // size, both in page units. With a 1000-unit view width at scale 2 (500) and an image
            // width of 4000 / 2 * 0.125 = 250, the x offset is 125.
            matrix.postTranslate(
                    Math.abs(editor.pageView.getMeasuredWidth() / scale - imageSize.first / scale * imageScale) / 2f,
                    Math.abs(editor.pageView.getMeasuredHeight() / scale - imageSize.second / scale * imageScale) / 2f);
            matrix.getValues(matrixV);
        }
        final int startUndoCount = editor.core.editorCanUndo();
        final boolean actionResult = editor.core.insertImgToPageByMatrix(pageIndex, imagePath, matrixV);
        final int endUndoCount = editor.core.editorCanUndo();
        final int changeCount = endUndoCount - startUndoCount;
        Logger2.info("editTextRecord: insertImage page:" + pageIndex
                + " startUndoCount:" + startUndoCount
                + " endUndoCount:" + endUndoCount
                + " changeCount:" + changeCount
                + " actionResult:" + actionResult);
        // Unlike the other image tasks, undo steps are recorded here only when the insert also
        // reports success.
        if (actionResult && changeCount > 0) {
            for (int i = 0; i < changeCount; i++) {
                editor.core.recordEditorTextOrImageAction(pageIndex, EditorActionType.IMAGE_ADD);
            }
        }
        if (actionResult) {
            PdfTextEditorHelper.refreshPageView(editor);
            // Redraws the page view from the handler, after the refresh above.
            editor.handler.post(new Runnable() {
                @Override
                public void run() {
                    editor.pageView.postInvalidate();
                }
            });
            final ArrayList<ImageBlockEntity> imageBlocks = new ArrayList<>();
            lib.zj.pdfeditor.Annotation[] annotation = editor.core.getPageImageInfo(pageIndex);
            if (annotation != null && annotation.length > 0) {
                for (lib.zj.pdfeditor.Annotation kv : annotation) {
                    imageBlocks.add(new ImageBlockEntity(kv));
                }
                editor.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        editor.setImageBlocks(imageBlocks);
                    }
                });
            } else {
                editor.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        editor.clearImageBlocks();
                    }
                });
            }
        } else {
            // A failed insert clears the editor's image list instead of leaving the old one.
            editor.handler.post(new Runnable() {
                @Override
                public void run() {
                    editor.clearImageBlocks();
                }
            });
        }
    }
}
