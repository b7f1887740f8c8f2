package paywall

import android.view.View
import device.DeviceUtils
import zalrorio.scan.pdf.scanner.free.R

/**
 * The base of the plan-tile paywall pages: each page gives its layout and event suffix, and gets
 * the close button (shown after the entry animation), the small-screen check and the tile sizing.
 */
abstract class PaywallActivity : SubscribeBaseActivity() {

    /** The close button, hidden until the page's entry animation is over. */
    var closeView: View? = null

    abstract fun getLayoutResId(): Int

    final override fun getLayoutId(): Int = getLayoutResId()

    override fun initViews() {
        closeView = findViewById(R.id.ivClose)
    }

    open fun getPlanSuffix(): String = super.getPlanCode()

    final override fun getPlanCode(): String = getPlanSuffix()

    /** A screen less than 640 dp tall gets the smaller tile styling. */
    val isSmallScreen: Boolean
        get() = DeviceUtils.isCompactDevice(this)

    /** Sizes a decoration to [widthRatio] of the screen width, at most [maxLimit], keeping [originalRatio]. */
    fun styleDecor(view: View?, widthRatio: Float, maxLimit: Float, originalRatio: Float) =
        resizeViewToWidthRatio(view, widthRatio, maxLimit, originalRatio)

    /** Colours the status bar, with light icons. */
    fun setStatusBarTint(color: Int) = setStatusBarColor2(color, false)
}
