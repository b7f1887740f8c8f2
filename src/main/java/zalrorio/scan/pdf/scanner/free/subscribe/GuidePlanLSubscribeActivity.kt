package zalrorio.scan.pdf.scanner.free.subscribe

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.clicks.ViewClickHandler
import app.compat.ViewUtils
import app.tasks3.TaskRunnable
import paywall.WelcomeBaseActivity
import zalrorio.scan.pdf.scanner.free.R

/**
 * The welcome paywall of plan L at the end of the guide: the offer text and continue; the close
 * icon appears only after a few seconds, and closing (like Back) opens the offer dialog of
 * [WelcomeBaseActivity].
 */
class GuidePlanLSubscribeActivity : WelcomeBaseActivity() {

    lateinit var ivClose: View

    override fun getLayoutId(): Int = R.layout.activity_subscribe_guide_planl

    override fun initViews() {
        ivClose = findViewById(R.id.iv_close)
        findViewById<AppCompatTextView>(R.id.tv_offer_des).text = buildOfferDescription(this, offerTag)
        ivClose.visibility = View.INVISIBLE
        ivClose.postDelayed(TaskRunnable(this, 27), 3000L)
        ViewUtils.setClickListener(ivClose, ViewClickHandler(this, 26))
        findViewById<View>(R.id.tv_continue).setOnClickListener { onContinueClick(this) }
    }
}
