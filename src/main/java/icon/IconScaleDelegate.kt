package icon

import android.view.View

/** Scales an icon [view] in and out; an animator drives the scale through its update listener. */
class IconScaleDelegate(@JvmField val view: View)
