/*
 * Shows an item's note in a bottom sheet and wires a copy view and a close button to click
 * handlers. The layout comes from getLayoutId, and all the view wiring is done in bindViews, while
 * setupViews is left empty.
 */
package app.dialog4

import ai.folder.AiFile
import android.app.Activity
import android.view.View
import android.widget.TextView
import app.compat.ViewUtils
import app.ui.click.ClickActionHandler
import app.ui.click.ViewClickHandler
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

class ItemDetailDialog(
    val activity: Activity,
    val item: AiFile?
) : BaseAppBottomSheetDialog(activity, R.style.BaseAppBottomSheetDialogTheme) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_item_detail
    }


    override fun setupViews() {

    }

    override fun bindViews() {
        // A null item or a missing view leaves the description empty instead of throwing, because
        // of the safe calls.
        findViewById<TextView>(R.id.tv_description)?.text = item?.note
        // Click handlers are throttled to 600 ms
        findViewById<View>(R.id.tv_copy)?.let { ViewUtils.setClickListener(it, 600L, ClickActionHandler(this, 27)) }
        findViewById<View>(R.id.btn_close)?.let { ViewUtils.setClickListener(it, 600L, ViewClickHandler(this, 28)) }

    }

}
