package zalrorio.scan.pdf.scanner.free.term

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.base2.BaseAppActivity
import app.ui.actions.ClickHandler
import zalrorio.scan.pdf.scanner.free.R

/**
 * The terms of use page, opened from the settings: shows the terms address in a web view; back
 * leaves (ClickHandler 0).
 */
class TermOfUseActivity : BaseAppActivity() {

    override fun getLayoutId(): Int = R.layout.activity_policy_page

    override fun initViews() {
        findViewById<TextView>(R.id.tv_policy_title).setText(R.string.setting_terms_of_use)
        findViewById<View>(R.id.iv_policy_back).setOnClickListener { ClickHandler(this, 0).invoke(it) }
    }

    override fun initData() {
        findViewById<WebView>(R.id.wv_policy).loadUrl(getString(R.string.terms_of_use_url))
    }
}
