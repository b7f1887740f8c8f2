package app.pagesetup.dialog

import actions.ActionClickListener
import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fragment.CheckAllRunnable
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import pdfoptions.FilterOption

class PageOrientationDialog(
    val activity: Activity,
    val selectedType: FilterOption,
    val listener: OnOrientationSelectedListener
) : BaseAppBottomSheetDialog(activity, 2131951917) {

    lateinit var adapter: PageOrientationAdapter

    override fun getLayoutId(): Int = 2131558731

    override fun setupContent() {
        // bindViews reads this lateinit adapter, so setupContent must run first or bindViews
        // throws.
        adapter = PageOrientationAdapter(activity, selectedType)
    }

    override fun bindViews() {
        // If the list view is absent, the adapter is built but never attached.
        findViewById<RecyclerView>(2131363221)?.let { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter = adapter
        }
        // Each button's listener holds this dialog plus a fixed code.
        findViewById<View>(2131362478)?.setOnClickListener(ActionClickListener(this, 1))
        findViewById<View>(2131363638)?.setOnClickListener(CheckAllRunnable(this, 28))
    }

    companion object {
        const val INITIAL_INDEX = 0
    }

    interface OnOrientationSelectedListener {
        fun onOrientationSelected(option: FilterOption)
    }
}
