package listener;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.spw.java.awt.Rectangle;
import com.google.android.spw.system.beans.pagelist.APageListItem;

import page.LoadDataListener;

/**
 * The Word control as the page list's host: it gives the page count, each page's rectangle and
 * item, the selection's text and rectangles, and takes the list's touch and edit actions
 * (handleAction: eventType picks the action, eventParam its value), zoom and page changes and the
 * bitmaps of drawn pages.
 */
public interface EditOperationHandler {

    int getPageCount();

    Rect getPageRect(int pageIndex);

    APageListItem createPageListItem(int index);

    void onPageItemBound(APageListItem item);

    Object getModel();

    String getSelectText();

    Rectangle[] getSelectRectangleOnScreen();

    Rectangle[] getLongPressRectangleOnScreen();

    /** 0 while the list is not being moved. */
    byte getPageListViewMovingPosition();

    boolean handleAction(View eventSource, MotionEvent event1, MotionEvent event2, float distX, float distY, byte eventType, float eventParam);

    boolean isPageReady();

    /** Whether the host holds its editor, so that the page list may lay out its pages. */
    boolean isEditing();

    /** Pinch zoom applies unless the host turns it off. */
    default boolean isZoomEnabled() {
        return true;
    }

    void onZoomChanged();

    void onCurrentPageChanged();

    void onConfigChanged();

    void onCurrentPageBitmap(APageListItem pageItem, Bitmap bitmap);

    void setDrawPictrue(boolean draw);

    void setLoadDataListener(LoadDataListener listener);
}
