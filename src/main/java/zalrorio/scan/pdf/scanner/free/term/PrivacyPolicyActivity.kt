package zalrorio.scan.pdf.scanner.free.term

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.base2.BaseAppActivity
import app.ui.actions.ViewActionHandler
import zalrorio.scan.pdf.scanner.free.R

/**
 * The privacy policy page, opened from the settings and the capture hint: shows the policy
 * address in a web view; back leaves (ViewActionHandler 0).
 */
class PrivacyPolicyActivity : BaseAppActivity() {

    override fun getLayoutId(): Int = R.layout.activity_policy_page

    override fun initViews() {
        findViewById<TextView>(R.id.tv_policy_title).setText(R.string.setting_privacy_policy)
        findViewById<View>(R.id.iv_policy_back).setOnClickListener { ViewActionHandler(this, 0).invoke(it) }
    }

    override fun initData() {
        findViewById<WebView>(R.id.wv_policy).loadUrl(getString(R.string.privacy_policy_url))
    }
}
