package ui;

import app.layout.ControlHolder;

import com.google.android.spw.system.beans.pagelist.APageListView;
import com.google.android.spw.wp.control.Word;

/** Sets the zoom of the pages a Word layout is shown in. */
public final class ZoomHelper {

    private ZoomHelper() {
    }

    /**
     * Zooms the page list of container's Word view to zoom. The layout may run off the main
     * thread, so the change is posted to the list.
     */
    public static void setZoom(ControlHolder container, float zoom) {
        Word word = container == null ? null : container.word;
        final APageListView listView = word == null ? null : word.getPageListView();
        if (listView != null) {
            listView.post(() -> listView.setZoomAndNotify(zoom));
        }
    }
}
