/*
 * A bottom-sheet dialog that shows every page size in a vertical RecyclerView through
 * PageSizeAdapter, with the size passed in checked at first. The adapter is created in
 * setupContent and attached in bindViews, so that order is required.
 */
package app.pagesetup.dialog

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.move.ClickHandler
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import pdfoptions.FileEntry
import signature.ActionClickListener
import zalrorio.scan.pdf.scanner.free.R

class PageSizeDialog(
    val activity: Activity,
    pdfPageSizeType: FileEntry,
    val listener: OnPageSizeSelectedListener
) : BaseAppBottomSheetDialog(activity, R.style.BaseAppBottomSheetDialogTheme) {

    /**
     * Lateinit: a read before setupContent throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: PageSizeAdapter
    /**
     * Only seeds the adapter. The adapter's own selectedSize is a var that can change later, while
     * this value stays the initial size.
     */
    val selectedSize: FileEntry = pdfPageSizeType

    override fun getLayoutId(): Int = R.layout.dialog_page_size

    override fun setupContent() {
        adapter = PageSizeAdapter(activity, selectedSize)
    }

    override fun bindViews() {
        findViewById<RecyclerView>(R.id.rv_options)?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter = adapter
        }
        findViewById<View>(R.id.dialog_iv_close)?.setOnClickListener(ClickHandler(this, 4))
        findViewById<View>(R.id.dialog_btn_cancel)?.setOnClickListener(ActionClickListener(this, 13))
    }

    companion object {
        const val INITIAL_INDEX = 0
    }

    /**
     * Callback type kept as listener, taking the chosen page size.
     */
    interface OnPageSizeSelectedListener {
        fun onPageSizeSelected(size: FileEntry)
    }
}
