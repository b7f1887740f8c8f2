package lib.zj.pdfeditor;

import android.util.SparseArray;

import pagemodel.PageFitVisitor;
import pagemodel.PageSize;

/**
 * Per-document state of the reader's page layout, kept beside the document core: the reader's
 * size, how pages are fitted to it, and each page's shown size by page index.
 */
public class DocumentRepository {
    public PageFitVisitor fitMode;
    public final SparseArray<PageSize> pageSizes = new SparseArray<>();
    public int viewWidth;
    public int viewHeight;

    /**
     * Fits the page to the reader again: as wide as the view when fitting to width, else whole
     * inside it. The page's own size is its shown size over its scale; an unscaled page or an
     * unmeasured view is left as it is.
     */
    public void resizePage(PageSize size) {
        if (size.scale <= 0f || viewWidth <= 0 || size.width <= 0 || size.height <= 0) {
            return;
        }
        float sourceWidth = size.width / size.scale;
        float sourceHeight = size.height / size.scale;
        float scale = viewWidth / sourceWidth;
        if (fitMode != PageFitVisitor.WIDTH && viewHeight > 0) {
            scale = Math.min(scale, viewHeight / sourceHeight);
        }
        size.scale = scale;
        size.width = Math.round(sourceWidth * scale);
        size.height = Math.round(sourceHeight * scale);
    }
}
