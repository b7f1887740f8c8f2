package zalrorio.scan.pdf.scanner.free.main.tools.edit

import ai.folder.AiDocument
import ai.folder.AiFolder
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager2.widget.ViewPager2
import app.action.ActionClickListenerP
import app.base2.BaseAppActivity
import app.clicks.MergeAiDocsCoroutine
import app.compat.ViewUtils
import app.ui.dispatch.UiActionDispatcher
import app.ui.dispatch.UiActionFunction
import app.ui.dispatch.UiTaskDispatcher
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.R

/**
 * Merges scanned documents into one new document: [mergeDocuments] joins the chosen documents'
 * pages, in the order given, under the name the user chose ([MergeAiDocsCoroutine]) and opens it.
 */
class ToolsEditMergeActivity : BaseAppActivity() {
    val closeView by lazy { UiTaskDispatcher(this, 8).invoke() as View }
    val viewPager by lazy { UiActionDispatcher(this, 12).invoke() as ViewPager2 }
    val mergeText by lazy { UiActionFunction(this as Any, 13).invoke() as AppCompatTextView }

    /** Whether the dialog naming the merged document is up. */
    var mergeDialogShown = false

    override fun getLayoutId(): Int = R.layout.activity_tools_edit_merge

    override fun initViews() {
        // Kind 7 of the shared click handler goes back.
        ViewUtils.setOnClick(closeView) { ActionClickListenerP(this, 7).invoke(it) }
    }

    override fun initData() {}

    fun mergeDocuments(docs: ArrayList<AiDocument>, folder: AiFolder, title: String) {
        launch { MergeAiDocsCoroutine(docs, this@ToolsEditMergeActivity, folder, title).run(this) }
    }
}
