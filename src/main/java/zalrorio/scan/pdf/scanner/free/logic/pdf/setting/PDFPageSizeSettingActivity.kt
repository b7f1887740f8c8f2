package zalrorio.scan.pdf.scanner.free.logic.pdf.setting

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseAppActivity
import pdf.FileEntry
import signature.ActionClickListener
import zalrorio.scan.pdf.scanner.free.R

/**
 * Picks the page size of a PDF among [FileEntry]'s sizes; the current one comes by name in extra
 * "a". Leaving answers 231 with the new size's name under "a" when it changed.
 */
class PDFPageSizeSettingActivity : BaseAppActivity() {

    /** The sizes, one row each; a tap selects that row's size. */
    class PageSizeAdapter(var selectedPageSize: FileEntry) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = FileEntry.values().size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = AppCompatTextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.resources.getDimensionPixelSize(R.dimen.pdf_page_size_row_height))
                gravity = android.view.Gravity.CENTER_VERTICAL
                setPadding(parent.resources.getDimensionPixelSize(R.dimen.pdf_page_size_row_padding), 0, 0, 0)
            }
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val size = FileEntry.values()[position]
            val row = holder.itemView as AppCompatTextView
            row.text = size.name
            row.isSelected = size == selectedPageSize
            row.setTextColor(if (row.isSelected) 0xFF1E6FFF.toInt() else 0xFF222222.toInt())
            row.setOnClickListener {
                selectedPageSize = size
                notifyDataSetChanged()
            }
        }
    }

    val initialPageSize: FileEntry by lazy {
        FileEntry.values().firstOrNull { it.name == intent.getStringExtra("a") } ?: FileEntry.A4
    }
    lateinit var adapter: PageSizeAdapter

    override fun getLayoutId(): Int = R.layout.activity_pdf_page_size_setting

    override fun initViews() {
        adapter = PageSizeAdapter(initialPageSize)
        val list = findViewById<RecyclerView>(R.id.pdf_page_size_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // Kind 11 answers the new size, if it changed, and leaves.
        findViewById<android.view.View>(R.id.pdf_page_size_back).setOnClickListener(ActionClickListener(this, 11))
    }

    override fun initData() {}
}
