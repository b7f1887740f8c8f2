package com.google.android.spw.system.beans.pagelist;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import gesture.ScaleGestureHelper;
import listener.EditOperationHandler;

/**
 * The touch state of a page list: how far the pages are dragged from their laid-out place
 * (offsetX, offsetY, read by the list's layout), the scroller that animates drags, flings and
 * snaps, and what the fingers are doing. As a Runnable it moves one scroller step and posts itself
 * again until the scroller stops. Down, tap, scroll and long-press events go to the list's host
 * (EditOperationHandler.handleAction with types 1, 3, 4 and 5).
 */
public final class PageListState implements Runnable, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {
    /** The touch mode the host puts the list in. */
    public enum Analyzed {
        VIEW,
        EDIT
    }

    /** A pinch is running on some page list. */
    public static boolean zooming;
    /** The largest zoom a pinch may reach; the list sets it from its fit zoom. */
    public static float maxZoom = 10.0f;

    public final APageListView listView;
    public final Scroller scroller;
    public final GestureDetector gestureDetector;
    public final ScaleGestureHelper scaleDetector;
    public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    /** Posted 300 ms after a one-finger down; the list removes it when the finger moves or lifts. */
    public final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            EditOperationHandler host = listView.getPageListViewListener();
            if (host != null && downEvent != null && !multiTouch && !scaling) {
                longPressed = true;
                host.handleAction(listView, downEvent, null, -1f, -1f, (byte) 5, -1f);
            }
        }
    };
    public Analyzed mode = Analyzed.VIEW;
    public int offsetX;
    public int offsetY;
    public int lastScrollX;
    public int lastScrollY;
    public int pointerCount;
    public float downX = -1f;
    public float downY = -1f;
    public MotionEvent downEvent;
    public boolean touching;
    /** The drag has left page-by-page paging, so no page switch happens while it lasts. */
    public boolean freeScroll;
    public boolean flinging;
    public boolean canFling = true;
    public boolean multiTouch;
    public boolean touchReleased;
    public boolean scaling;
    public boolean zoomChanged;
    public boolean selecting;
    public boolean editMode;
    /** The touch in progress (or the last one) became a long press. */
    public boolean longPressed;

    public PageListState(APageListView listView) {
        this.listView = listView;
        scroller = new Scroller(listView.getContext());
        gestureDetector = new GestureDetector(listView.getContext(), this);
        gestureDetector.setIsLongpressEnabled(false);
        gestureDetector.setOnDoubleTapListener(this);
        scaleDetector = new ScaleGestureHelper(listView.getContext(), this);
    }

    public boolean isSelecting() {
        return selecting;
    }

    /** Moves the pages by one scroller step; at the end of the scroll the gesture ends. */
    @Override
    public void run() {
        if (!scroller.isFinished()) {
            scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            offsetX += x - lastScrollX;
            offsetY += y - lastScrollY;
            lastScrollX = x;
            lastScrollY = y;
            listView.requestLayout();
            listView.post(this);
        } else if (!touching) {
            flinging = false;
            onGestureEnd("scroll finished");
        }
    }

    public void startScrolling() {
        listView.post(this);
    }

    /** Scrolls page back to where the list would lay it out, with no part left off screen. */
    public void snapToPage(View page) {
        APageListItem item = (APageListItem) page;
        int left = item.getLeft() + offsetX;
        int top = item.getTop() + offsetY;
        Rect bounds = listView.computeRect(item, left, top, left + item.getMeasuredWidth(), top + item.getMeasuredHeight());
        int dx = bounds.left - left;
        int dy = bounds.top - top;
        if (dx != 0 || dy != 0) {
            lastScrollX = 0;
            lastScrollY = 0;
            scroller.startScroll(0, 0, dx, dy, 400);
            startScrolling();
        }
    }

    /** Stops every running scroll and forgets the drag, e.g. when the list drops its pages. */
    public void release() {
        scroller.forceFinished(true);
        animator.cancel();
        listView.removeCallbacks(this);
        listView.removeCallbacks(longPressRunnable);
        touching = false;
        flinging = false;
        scaling = false;
        multiTouch = false;
        downEvent = null;
        offsetX = 0;
        offsetY = 0;
    }

    /** Tells the host that the zoom is now zoom. */
    public void updateZoom(float zoom) {
        EditOperationHandler host = listView.getPageListViewListener();
        if (host != null) {
            host.onZoomChanged();
        }
    }

    /** The fingers are up and the pages stand still. */
    public void onGestureEnd(String reason) {
        Log.d("PageListState", "gesture end: " + reason);
        touching = false;
        scaling = false;
        listView.invalidate();
    }

    /** A cancelled gesture in fit mode: the current page snaps back into place. */
    public void endGesture() {
        scroller.forceFinished(true);
        APageListItem current = listView.getCurrentPageView();
        if (current != null) {
            snapToPage(current);
        }
    }

    /** A pinch starts: page pictures are not redrawn until it ends. */
    public void onScaleBegin() {
        zooming = true;
        EditOperationHandler host = listView.getPageListViewListener();
        if (host != null) {
            host.setDrawPictrue(false);
        }
    }

    public void onScaleEnd() {
        scaling = false;
        zooming = false;
        EditOperationHandler host = listView.getPageListViewListener();
        if (host != null) {
            host.setDrawPictrue(true);
        }
        APageListItem current = listView.getCurrentPageView();
        if (current != null) {
            snapToPage(current);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        longPressed = false;
        scroller.forceFinished(true);
        flinging = false;
        EditOperationHandler host = listView.getPageListViewListener();
        if (host != null) {
            host.handleAction(listView, e, null, -1f, -1f, (byte) 1, -1f);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /** A tap goes to the host as its finger-up event (type 3). */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        EditOperationHandler host = listView.getPageListViewListener();
        return host != null && host.handleAction(listView, e, null, -1f, -1f, (byte) 3, -1f);
    }

    /** A drag moves the pages, unless the host takes it (e.g. to drag a selection handle). */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (scaling) {
            return true;
        }
        EditOperationHandler host = listView.getPageListViewListener();
        if (host != null && host.handleAction(listView, e1, e2, distanceX, distanceY, (byte) 4, -1f)) {
            return true;
        }
        if (selecting) {
            return true;
        }
        offsetX -= (int) distanceX;
        offsetY -= (int) distanceY;
        listView.requestLayout();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (scaling || !canFling || selecting) {
            return false;
        }
        lastScrollX = 0;
        lastScrollY = 0;
        scroller.fling(0, 0, (int) velocityX, (int) velocityY,
                Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        flinging = true;
        startScrolling();
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    /** Zooms in twice around the tap, up to the list's double-tap limit; zoomed in, back to fit. */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        EditOperationHandler host = listView.getPageListViewListener();
        if (host != null && !host.isZoomEnabled()) {
            return false;
        }
        float fit = listView.getFitZoom();
        float zoom = listView.getZoom();
        float target = zoom > fit ? fit : Math.min(zoom * 2f, listView.getDoubleTapMaxZoom());
        listView.applyZoom(true, (int) e.getX(), target, (int) e.getY());
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
