package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet
import zalrorio.scan.pdf.scanner.free.R

/**
 * One star of the rate dialog: filled when checked, empty when not. A star can be given an
 * initial drawable ([initDrawable]) that it shows while unchecked, to hint where to tap;
 * [clearInitDrawable], or setting [initDrawable] to [noDrawable] and redrawing, drops that hint.
 */
class StarCheckView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {
    private var checked = false

    /** The hint drawable shown while unchecked; [noDrawable] (none) once dropped. */
    @JvmField
    var initDrawable = 0

    /** No hint drawable. */
    @JvmField
    val noDrawable = 0
    private var shown = 0

    init {
        show()
    }

    fun setInitStarDrawable(resId: Int) {
        initDrawable = resId
        show()
    }

    fun setCheck(check: Boolean) {
        checked = check
        show()
    }

    /** Drops the initial drawable, so the star shows as a plain empty one. */
    fun clearInitDrawable() {
        initDrawable = noDrawable
        show()
    }

    private fun show() {
        val res = when {
            checked -> R.drawable.rate_star_on
            initDrawable != 0 -> initDrawable
            else -> R.drawable.rate_star_off
        }
        if (res != shown) {
            shown = res
            setImageResource(res)
        }
    }

    /** A hint dropped by writing [initDrawable] directly shows at the next redraw. */
    override fun onDraw(canvas: android.graphics.Canvas) {
        show()
        super.onDraw(canvas)
    }
}
