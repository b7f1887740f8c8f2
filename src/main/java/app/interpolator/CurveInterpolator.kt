package app.interpolator

import android.view.animation.PathInterpolator

/**
 * An ease-out-of-rest, ease-into-place curve (fast in the middle), for views that move and shrink.
 */
class CurveInterpolator : PathInterpolator(0.4f, 0f, 0.2f, 1f)
