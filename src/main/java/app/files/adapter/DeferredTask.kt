package app.files.adapter

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.ellipsizeToWidth

/**
 * Posted on a file row's name view while the row is bound: once the row is laid out, the file's
 * name is shortened to the view's width. Rows of the file list pass (holder, adapter, file); rows
 * of the tools' PDF picker pass (file, holder, adapter) with type 6.
 */
class DeferredTask(val first: Any?, val second: Any?, val third: Any?, val type: Int) : Runnable {

    constructor(holder: FilesAdapter.FileViewHolder, adapter: FilesAdapter, file: MediaFileModel) :
        this(holder, adapter, file, 0)

    override fun run() {
        val file: MediaFileModel
        val nameView: TextView
        if (type == 6) {
            file = first as MediaFileModel
            nameView = (second as RecyclerView.ViewHolder).itemView.findViewById(R.id.tvFileName) ?: return
        } else {
            file = third as MediaFileModel
            nameView = (first as FilesAdapter.FileViewHolder).nameText
        }
        // Before layout the width is 0; the name stays as bound until a later pass.
        if (nameView.width > 0) {
            nameView.text = file.fileName.ellipsizeToWidth(nameView, nameView.width.toFloat(), nameView.context)
        }
    }
}
