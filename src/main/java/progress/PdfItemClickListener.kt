package progress

import android.view.View
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img.ToolsPDFSelectAdapter

/**
 * @param item 关联的文件项
 * @param holder 关联的ViewHolder
 * @param adapter 外部适配器引用
 */
class PdfItemClickListener(
    val item: MediaFileModel,
    val holder: ToolsPDFSelectAdapter.FileViewHolder,
    val adapter: ToolsPDFSelectAdapter
) : (View) -> Unit {

    /**
     * 重写 invoke 方法实现调用逻辑
     */
    override fun invoke(view: View) {
        // The position is read from the holder at click time, so it follows moves since binding.
        // RecyclerView reports -1 if the holder is no longer bound.
        adapter.fragment.itemActionListener?.onItemAction(holder.adapterPosition, item)
    }
}
