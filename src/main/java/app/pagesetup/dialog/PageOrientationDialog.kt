/*
 * A bottom-sheet dialog that lists page orientations in a vertical RecyclerView backed by
 * PageOrientationAdapter, with the option passed in as selectedType checked at first. setupContent
 * creates the adapter and bindViews attaches it, so setupContent must run first.
 */
package app.pagesetup.dialog

import actions.ActionClickListener
import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fragment.CheckAllRunnable
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import pdfoptions.FilterOption
import zalrorio.scan.pdf.scanner.free.R

class PageOrientationDialog(
    val activity: Activity,
    val selectedType: FilterOption,
    val listener: OnOrientationSelectedListener
) : BaseAppBottomSheetDialog(activity, R.style.BaseAppBottomSheetDialogTheme) {

    /**
     * Lateinit: reading it before setupContent assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: PageOrientationAdapter

    override fun getLayoutId(): Int = R.layout.dialog_page_orientation

    override fun setupContent() {
        adapter = PageOrientationAdapter(activity, selectedType)
    }

    override fun bindViews() {
        // When the layout has no rv_options view, the adapter is built but never shown.
        findViewById<RecyclerView>(R.id.rv_options)?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter = adapter
        }
        findViewById<View>(R.id.dialog_iv_close)?.setOnClickListener(ActionClickListener(this, 1))
        findViewById<View>(R.id.dialog_btn_cancel)?.setOnClickListener(CheckAllRunnable(this, 28))
    }

    companion object {
        const val INITIAL_INDEX = 0
    }

    /**
     * Callback type held by the dialog as listener, taking the chosen orientation.
     */
    interface OnOrientationSelectedListener {
        fun onOrientationSelected(option: FilterOption)
    }
}
