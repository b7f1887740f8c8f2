/*
 * Reads the image annotations of the editor's current page on the task thread and wraps each in an
 * ImageBlockEntity. It then posts either the new list or a clear to the editor's handler. After
 * that it always posts onFetchFinished for the page, so the finish call sees the updated list. At
 * priority 99 it has the highest priority of the tasks in this package.
 */
package pdf.textedit;

import android.util.Log;

import java.util.ArrayList;

public final class FetchImageAnnotationsTask extends TimedTask {
    public final PdfTextEditorHelper editor;
    public final int pageIndex;

    public FetchImageAnnotationsTask(PdfTextEditorHelper editor, int pageIndex) {
        this.editor = editor;
        this.pageIndex = pageIndex;
    }

    @Override
    public final int getPriority() {
        return 99;
    }

    @Override
    public final void run() {
        // A dropped fetch posts nothing, including onFetchFinished, so a listener waiting for that
        // call is not notified for a stale page.
        if (editor.core == null || pageIndex != editor.pageIndex || !PdfTextEditorHelper.isPageIndexValid(editor, pageIndex)) {
            Log.e("TextEditorHelper", "drop fetchImageAnnotationInfo page:" + pageIndex + " current:" + editor.pageIndex);
            return;
        }
        final ArrayList<ImageBlockEntity> imageBlocks = new ArrayList<ImageBlockEntity>();
        lib.zj.pdfeditor.Annotation[] annotation = editor.core.getPageImageInfo(pageIndex);
        // A null array and an empty array are both treated as a page with no images.
        if (annotation != null && annotation.length > 0) {
            for (lib.zj.pdfeditor.Annotation kv : annotation) {
                ImageBlockEntity imageBlockEntity = new ImageBlockEntity(kv);
                imageBlocks.add(imageBlockEntity);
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
        // Posted after the set or clear on the same handler, which runs posts in order. By the
        // time onFetchFinished runs, the image list already matches this fetch.
        editor.handler.post(new Runnable() {
            @Override
            public void run() {
                editor.onFetchFinished(pageIndex);
            }
        });
    }
}
