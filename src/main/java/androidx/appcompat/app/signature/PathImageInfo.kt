package androidx.appcompat.app.signature

import android.graphics.Color

/**
 * How a picture signature placed on a page was tinted (SignViewModel.x): its colour (a) and its
 * stroke thickness (c, 16 = as saved). [Companion.a] is the colour used when none was stored.
 */
class PathImageInfo {
    var a: Int = Companion.a
    var c: Int? = null

    companion object {
        /** Default signature colour: black. */
        const val a: Int = Color.BLACK
    }
}
