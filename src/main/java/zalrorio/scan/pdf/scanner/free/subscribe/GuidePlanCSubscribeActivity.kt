/*
 * Builds the plan C guide subscription screen. After the base class sets up its views, it fills
 * the offer and trial texts, wires the close button to back navigation and the continue button to
 * startSubscribe, and shows the offer text for three seconds before hiding it.
 */
package zalrorio.scan.pdf.scanner.free.subscribe

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import common.ExceptionLogger
import java.util.Locale
import zalrorio.scan.pdf.scanner.free.R
import subscription.BaseGuideSubscribeActivity
import app.compat.clickWithDebounce

class GuidePlanCSubscribeActivity : BaseGuideSubscribeActivity() {

    private lateinit var ivClose: View
    private lateinit var tvDes: AppCompatTextView

    override fun onInitViews() {
        super.onInitViews()
        ivClose = findViewById(R.id.iv_close)
        tvDes = findViewById(R.id.tv_offer_des)
        tvDes.text = getOfferDescription()
        try {
            // Only the first character, the Char '3', is passed as the format argument to
            // days_free_trial. The result is upper-cased for the current locale.
            val dayStr = "3"
            findViewById<AppCompatTextView>(R.id.tv_3_day_trail).text =
                getString(R.string.days_free_trial, dayStr[0]).uppercase(Locale.getDefault())
        } catch (e: Exception) {
            // If the label view is missing or formatting fails, the error is logged and the rest
            // of setup still runs.
            ExceptionLogger.log(e, "tupt3dt")
        }
        ivClose.clickWithDebounce { onBackPressed() }
        findViewById<View>(R.id.tv_continue).clickWithDebounce {
            startSubscribe()
        }
        tvDes.visibility = View.VISIBLE
        // The offer text is visible on entry and set to GONE 3000 ms later on the main looper.
        Handler(Looper.getMainLooper()).postDelayed({
            tvDes.visibility = View.GONE
        }, 3000)
    }

    override fun onSetupExtra() {
    }

    override fun getPlanCode(): String = "C"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarColor(Color.parseColor("#000034"))
    }

    override fun getLayoutId(): Int = R.layout.activity_subscribe_guide_planc

}
