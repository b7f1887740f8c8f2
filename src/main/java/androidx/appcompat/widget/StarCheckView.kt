package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet
import zalrorio.scan.pdf.scanner.free.R

/**
 * One star of the rate dialog: filled when checked, empty when not. A star can be given an
 * initial drawable that it shows while unchecked, to hint where to tap; [d] drops that hint.
 */
class StarCheckView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {
    private var checked = false
    private var initDrawable = 0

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
    fun d() {
        initDrawable = 0
        show()
    }

    private fun show() {
        setImageResource(
            when {
                checked -> R.drawable.rate_star_on
                initDrawable != 0 -> initDrawable
                else -> R.drawable.rate_star_off
            }
        )
    }
}
