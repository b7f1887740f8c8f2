package zalrorio.scan.pdf.scanner.free.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.iap.IapRepo
import zalrorio.scan.pdf.scanner.free.R

/**
 * The premium badge on a paid feature: shown while the user is not premium and the screen allows
 * it ([setAllowShow]), hidden otherwise.
 */
class SubscribeImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {
    private var allowShow = true

    init {
        setImageResource(R.drawable.ic_sub_badge)
        refresh()
    }

    fun setAllowShow(allow: Boolean) {
        allowShow = allow
        refresh()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refresh()
    }

    private fun refresh() {
        val premium = IapRepo.getInstance(context).shouldShowPurchase(true)
        visibility = if (allowShow && !premium) VISIBLE else GONE
    }
}
