package gesture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.android.spw.system.beans.pagelist.PageListState;

/**
 * The pinch state of the page list: the span between the fingers now, before this move and at
 * the start, and their focus point. The page list's touch handling reads and writes the fields;
 * listener hears when a scale begins and ends. A double tap followed by a drag (quick scale) or a
 * stylus with its button pressed scales around an anchor point instead of between two fingers.
 */
public final class ScaleGestureHelper {
    /** How much a drag of one span scales in anchored mode. */
    private static final float ANCHORED_SCALE_FACTOR = 0.5f;

    public final PageListState listener;
    public final GestureDetector gestureDetector;
    public boolean quickScaleEnabled = true;
    public boolean stylusScaleEnabled = true;
    /** 0 no anchor, 1 quick scale after a double tap, 2 stylus button. */
    public int anchoredScaleMode;
    public float anchoredScaleStartX;
    public float anchoredScaleStartY;
    /** In anchored mode, the finger is above where the scale started; dragging down then zooms out. */
    public boolean eventAboveStart;
    public boolean inProgress;
    public float initialSpan;
    public float currentSpan;
    public float previousSpan;
    public float focusX;
    public float focusY;
    /** The least span between fingers that counts as a pinch. */
    public final int minSpan;
    /** How far the span must change before a scale begins. */
    public final int spanSlop;

    public ScaleGestureHelper(Context context, PageListState listener) {
        this.listener = listener;
        spanSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        minSpan = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 27f, metrics);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                anchoredScaleStartX = e.getX();
                anchoredScaleStartY = e.getY();
                anchoredScaleMode = 1;
                return true;
            }
        });
    }

    public boolean inAnchoredScaleMode() {
        return anchoredScaleMode != 0;
    }

    /**
     * The scale of this move: the ratio of the current to the previous span, or in anchored mode a
     * step up or down by half the relative change, 1 while the span is still within the slop.
     */
    public float getScaleFactor() {
        if (inAnchoredScaleMode()) {
            boolean scaleUp = eventAboveStart && currentSpan < previousSpan
                    || !eventAboveStart && currentSpan > previousSpan;
            float spanDiff = Math.abs(1 - currentSpan / previousSpan) * ANCHORED_SCALE_FACTOR;
            if (previousSpan <= spanSlop) {
                return 1f;
            }
            return scaleUp ? 1 + spanDiff : 1 - spanDiff;
        }
        return previousSpan > 0 ? currentSpan / previousSpan : 1f;
    }
}
