package app.action

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.ItemClickAction
import java.io.File
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.compress.PDFCompressMultipleResultActivity

/**
 * The rows of [PDFCompressMultipleResultActivity]: one compressed file each ([results]), with its
 * size before and after; a tap checks or unchecks it in [items].
 */
class CompressResultAdapter(
    val activity: PDFCompressMultipleResultActivity,
    val results: List<PdfCompressModel>
) : RecyclerView.Adapter<CompressResultAdapter.CompressFileHolder>() {

    /** The checked results, in the order they were checked. */
    val items = ArrayList<PdfCompressModel>()

    /** The checked results, under the name the open button reads them by. */
    val dataList: List<PdfCompressModel> get() = items

    class CompressFileHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: AppCompatTextView = view.findViewById(R.id.compress_item_name)
        val sizeView: AppCompatTextView = view.findViewById(R.id.compress_item_size)
        val selectedView: View = view.findViewById(R.id.compress_item_check)
    }

    override fun getItemCount(): Int = results.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompressFileHolder =
        CompressFileHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_compress_result, parent, false))

    override fun onBindViewHolder(holder: CompressFileHolder, position: Int) {
        val model = results[position]
        val path = model.compressPath.orEmpty().ifEmpty { model.originPath }
        holder.nameView.text = File(path).name
        holder.sizeView.text = activity.getString(
            R.string.compress_result_size,
            CompressResultHelper.formatFileSize(model.originFileSize),
            CompressResultHelper.formatFileSize(model.compressFileSize)
        )
        holder.selectedView.isSelected = items.contains(model)
        holder.itemView.setOnClickListener { ItemClickAction(3, this, model, holder).invoke(it) }
    }
}
