package zalrorio.scan.pdf.scanner.free.subscribe

import android.view.View
import app.compat.clickWithDebounce
import subscription.BaseGuideSubscribeActivity
import zalrorio.scan.pdf.scanner.free.R

/**
 * The animated guide paywall that the debug screen opens on its own: close goes back, continue
 * buys the default offer, as on the other guide pages.
 */
class GuideSubscribeAnimActivity : BaseGuideSubscribeActivity() {

    override fun onInitViews() {
        super.onInitViews()
        findViewById<View>(R.id.iv_close).clickWithDebounce { onBackPressed() }
        findViewById<View>(R.id.tv_continue).clickWithDebounce { startSubscribe() }
    }

    override fun onSetupExtra() {
    }

    override fun getPlanCode(): String = "Anim"

    override fun getLayoutId(): Int = R.layout.activity_subscribe_guide_plane
}
