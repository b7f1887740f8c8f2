package lib.zj.pdfeditor;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import pagemodel.PageSize;

/**
 * The reader's pages: one PDFPageView per page of the core, shown at the size the repository
 * fits it to (computed from the core's page size the first time a page is asked for).
 */
public class PDFPageAdapter extends BaseAdapter {

    /** Told when the adapter makes a new page view. */
    public interface PageListener {
        void onPageCreated(PDFPageView pageView);
    }

    public final Context context;
    public final PageListener listener;
    public ZjPDFCore core;
    public int currentPage;
    private final DocumentRepository repository = new DocumentRepository();

    public PDFPageAdapter(Context context, PageListener listener, ZjPDFCore core) {
        this.context = context;
        this.listener = listener;
        this.core = core;
    }

    public DocumentRepository repository() {
        return repository;
    }

    @Override
    public int getCount() {
        return core != null ? core.countPages() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /** The size the page is shown at, fitted to the reader. */
    public PageSize pageSize(int position) {
        synchronized (repository) {
            PageSize size = repository.pageSizes.get(position);
            if (size == null) {
                PointF source = core.getPageSize(position);
                size = new PageSize();
                size.width = Math.max(1, Math.round(source.x));
                size.height = Math.max(1, Math.round(source.y));
                size.scale = 1f;
                repository.resizePage(size);
                repository.pageSizes.put(position, size);
            }
            return size;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PDFPageView pageView;
        if (convertView instanceof PDFPageView) {
            pageView = (PDFPageView) convertView;
            pageView.clearPage();
            pageView.setNewCore(core);
        } else {
            pageView = new PDFPageView(context, core, null);
            if (listener != null) {
                listener.onPageCreated(pageView);
            }
        }
        pageView.pageNumber = position;
        PageSize size = pageSize(position);
        pageView.setPageSize(new Point(size.width, size.height), size.scale);
        pageView.render(true, false);
        return pageView;
    }
}
