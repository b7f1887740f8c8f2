/*
 * Shows a bottom sheet for a set of selected AiDocuments, with move, copy and close buttons and a
 * line giving the item count. bindViews attaches each button's handler through
 * ViewUtils.setThrottledClickListener with 600. It then picks a singular or plural string for the
 * count. initData does nothing.
 */
package app.ai.dialog

import ai.folder.AiDocument
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.ai.rename.AiFolderListViewInterface
import app.compat.ViewUtils
import app.dialog2.BaseActivity
import app.ui.click.ClickActionHandler
import app.ui.click.ClickActionHandler2
import app.ui.click.ViewClickHandler
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class SelectedItemsDialog(
    val activity: BaseActivity,
    val documents: List<AiDocument>,
    val onClickListener: AiFolderListViewInterface
) : BaseAppBottomSheetDialog(activity, R.style.AppBottomSheetDialogTheme) {

    override fun getLayoutId() = R.layout.dialog_selected_items_option

    override fun bindViews() {
        val closeBtn = findViewById<View>(R.id.iv_close)
        val itemCountText = findViewById<AppCompatTextView>(R.id.tv_item_selected)
        val moveBtn = findViewById<View>(R.id.move_button)
        val copyBtn = findViewById<View>(R.id.copy_button)
        moveBtn?.let { ViewUtils.setThrottledClickListener(it, 600, ClickActionHandler(this, 10)) }
        copyBtn?.let { ViewUtils.setThrottledClickListener(it, 600, ViewClickHandler(this, 10)) }
        closeBtn?.let { ViewUtils.setThrottledClickListener(it, 600, ClickActionHandler2(this, 10)) }

        // Only exactly one document takes the singular string; zero or more than one use the
        // plural, e.g. 3 documents give items_selected_tool filled with "3".
        if (documents.size == 1) {
            itemCountText?.text = activity.getString(R.string.item_selected_tool, documents.size.toString())
        } else {
            itemCountText?.text = activity.getString(R.string.items_selected_tool, documents.size.toString())
        }
    }

    override fun initData() {

    }

    /**
     * Two callbacks, each receiving the list of documents an action applies to.
     */
    interface SelectionActionListener {

        fun onItemsPrimary(items: List<AiDocument>)
        fun onItemsSecondary(items: List<AiDocument>)
    }
}
