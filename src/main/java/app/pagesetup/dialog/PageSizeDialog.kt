package app.pagesetup.dialog

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.move.ClickHandler
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import pdfoptions.FileEntry
import signature.ActionClickListener

class PageSizeDialog(
    val activity: Activity,
    pdfPageSizeType: FileEntry,
    val listener: OnPageSizeSelectedListener
) : BaseAppBottomSheetDialog(activity, 2131951917) {

    lateinit var adapter: PageSizeAdapter
    /**
     * Fixed when the dialog is built, so the adapter always opens on the size passed in.
     */
    val selectedSize: FileEntry = pdfPageSizeType

    override fun getLayoutId(): Int = 2131558732

    override fun setupContent() {
        // bindViews reads this lateinit adapter, so setupContent must run first or bindViews
        // throws.
        adapter = PageSizeAdapter(activity, selectedSize)
    }

    override fun bindViews() {
        // If the list view is absent, the adapter is built but never attached.
        findViewById<RecyclerView>(2131363221)?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter = adapter
        }
        findViewById<View>(2131362478)?.setOnClickListener(ClickHandler(this, 4))
        findViewById<View>(2131363638)?.setOnClickListener(ActionClickListener(this, 13))
    }

    companion object {
        const val INITIAL_INDEX = 0
    }

    interface OnPageSizeSelectedListener {
        fun onPageSizeSelected(size: FileEntry)
    }
}
