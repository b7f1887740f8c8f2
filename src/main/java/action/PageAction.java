package action;

import android.view.ViewParent;

import com.google.android.spw.system.beans.pagelist.APageListItem;
import com.google.android.spw.system.beans.pagelist.APageListView;

import listener.EditOperationHandler;

/**
 * Runs after the layout pass in which a drag moved the page list off page; kind 4: the list's
 * current page has changed, so the list's host is told.
 */
public final class PageAction implements Runnable {
    public final APageListItem page;
    public final int kind;

    public PageAction(APageListItem page, int kind) {
        this.page = page;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 4) {
            ViewParent parent = page.getParent();
            if (parent instanceof APageListView) {
                EditOperationHandler host = ((APageListView) parent).getPageListViewListener();
                if (host != null) {
                    host.onCurrentPageChanged();
                }
            }
        }
    }
}
