package zalrorio.scan.pdf.scanner.free.feedback

import android.view.View
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatEditText
import app.base2.BaseAppActivity
import app.ui.actions.ClickHandler
import app.ui.actions.ViewActionHandler
import app.ui.dispatch.ActionInvoker
import app.ui.dispatch.UiActionDispatcher
import app.ui.dispatch.UiActionFunction
import app.ui.dispatch.UiTaskDispatcher
import views.click
import zalrorio.scan.pdf.scanner.free.R

/**
 * "Report a translation problem" from the settings: the user types the wrong text and the
 * correct one; submit mails both (ClickHandler 1), back leaves (ViewActionHandler 1).
 */
class FeedTransActivity : BaseAppActivity() {

    val backView: View by lazy { UiTaskDispatcher(this, 0).invoke() as View }
    val scrollView: ScrollView by lazy { UiActionFunction(this as Any, 0).invoke() as ScrollView }
    val correctTranslationInput: AppCompatEditText by lazy { UiActionDispatcher(this, 0).invoke() as AppCompatEditText }
    val wrongTranslationInput: AppCompatEditText by lazy { ActionInvoker(this, 0).invoke() as AppCompatEditText }

    override fun getLayoutId(): Int = R.layout.activity_feed_trans

    override fun initViews() {
        backView.setOnClickListener { ViewActionHandler(this, 1).invoke(it) }
        findViewById<View>(R.id.tv_trans_submit).click(ClickHandler(this, 1))
    }

    override fun initData() {
        // The page scrolls to the inputs when the keyboard opens.
        wrongTranslationInput.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) scrollView.post { scrollView.smoothScrollTo(0, v.top) }
        }
    }
}
