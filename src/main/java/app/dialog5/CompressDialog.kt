/*
 * Bottom-sheet dialog offering three quality options keyed 3, 2 and 1, highlighting the one equal
 * to selectedIndex and wiring the compress and close buttons to handlers. selectedIndex starts
 * from the saved crop quality index. Each option's click goes to ScrollHandler along with the
 * whole option map, and updateSelection sets each option's selected state.
 */
package app.dialog5

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import app.analytics.AnalyticsTracker
import app.compat.setClickListener
import app.filter.ViewClickHandler
import app.handler.DialogActionHandler
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.main.tools.compress.CompressUtil
import app.filedata.AppSettings

/**
 * BS dialog lets user choose output quality
 */
class CompressDialog(
    context: Activity,
    val source: String?,
    val listener: CompressDialogListener?
) : BaseAppBottomSheetDialog(context, R.style.BaseAppBottomSheetDialogTheme) {

    interface CompressDialogListener {
        fun onConfirm()
    }

    val activity = context
    var selectedIndex = AppSettings.getInstance(context).getCropQualityIndex()

    override fun getLayoutId(): Int = R.layout.dialog_compress

    companion object {
        const val INITIAL_INDEX = 0
    }

    override fun logShown() {
        // A null source appears as "null" in the event name.
        AnalyticsTracker.logAction("compress", "compress_show_$source")
    }

    override fun initViews() {
        setCancelable(true)

        val index3 = 3 to findViewById<ViewGroup?>(R.id.option_source)
        val index2  = 2 to findViewById<ViewGroup?>(R.id.option_464)
        val index1 = 1 to findViewById<ViewGroup?>(R.id.option_220)
        // mapOf keeps insertion order, so options are handled in the order 3, 2, 1; views missing
        // from the layout are null and skipped.
        val entry = mapOf(index3, index2, index1)

        entry.forEach {
            it.value?.setClickListener(600L, listener = ScrollHandler(this, it, entry))
            updateSelection(it)
        }

        CompressUtil // the helper is an object; naming it sets it up
        findViewById<View>(R.id.btn_compress)?.setClickListener(600L, listener = DialogActionHandler(this, 2))
        findViewById<View>(R.id.btn_close)?.setClickListener(600L, listener = ViewClickHandler(this, 5))
        findViewById<View>(R.id.tv_format)?.visibility = View.GONE
    }

    /**
     * Sets the option, its children and their children selected only when the key equals
     * selectedIndex, and clears them otherwise; deeper views are untouched. Example: with
     * selectedIndex 2 the option_464 group is selected and the other two are cleared, while an
     * index matching no key, such as 0, clears all three.
     */
    fun updateSelection(entry: Map.Entry<Int, ViewGroup?>) {
        entry.value?.isSelected = entry.key == selectedIndex
        entry.value?.children?.forEach {
            it.isSelected = entry.key == selectedIndex
            if (it is ViewGroup) {
                val viewGroup: ViewGroup = it
                viewGroup.children.forEach {
                    it.isSelected = entry.key == selectedIndex
                }
            }
        }
    }
    object CompressDialogLauncher {
        fun createAndShow(
            context: Activity,
            source: String?,
            listener: CompressDialogListener?
        ): CompressDialog {
            return CompressDialog(context, source, listener).also {
                it.showDialog()
            }
        }
    }
}
