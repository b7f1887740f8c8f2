/*
 * Wraps the platform ScaleGestureDetector and passes its begin, step and end callbacks on to a
 * ScaleListener. Before each callback, update copies the focus point and factor into this object,
 * so the listener reads the current values from the ScaleDetector it is handed.
 */
package lib.zj.pdfeditor;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The reader's pinch detector: tells its listener when a pinch begins, each scale step with the
 * step's factor and focus point, and when it ends.
 */
public final class ScaleDetector {

    public interface ScaleListener {
        boolean onScale(ScaleDetector detector);

        void onScaleBegin(ScaleDetector detector);

        void onScaleEnd(ScaleDetector detector);
    }

    public float focusX;
    public float focusY;
    /**
     * Starts at 1, meaning no change, until the first callback.
     */
    private float scaleFactor = 1f;
    private final ScaleGestureDetector detector;

    public ScaleDetector(Context context, final ScaleListener listener) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                update(d);
                // The listener's true accepts this step, so the next factor is measured from here;
                // false lets the change build up.
                return listener.onScale(ScaleDetector.this);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                update(d);
                listener.onScaleBegin(ScaleDetector.this);
                // Returning true lets the pinch go on and bring scale steps.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                update(d);
                listener.onScaleEnd(ScaleDetector.this);
            }
        });
    }

    private void update(ScaleGestureDetector d) {
        focusX = d.getFocusX();
        focusY = d.getFocusY();
        // The span ratio since the last accepted step: fingers going from 100 to 110 px apart give
        // 1.1.
        scaleFactor = d.getScaleFactor();
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
