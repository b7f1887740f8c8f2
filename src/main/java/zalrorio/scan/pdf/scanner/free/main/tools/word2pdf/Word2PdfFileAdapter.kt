package zalrorio.scan.pdf.scanner.free.main.tools.word2pdf

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import files.media.MediaFileModel

/**
 * A list of Word files to pick from ([Word2PdfAdapter] is the one the pickers show): its rows are
 * [FileHolder]s, and a tapped file goes to [clickListener] with its position.
 */
interface Word2PdfFileAdapter {
    val clickListener: FileClickListener

    fun interface FileClickListener {
        fun onFileClicked(position: Int, file: MediaFileModel)
    }

    /** One file row. */
    open class FileHolder(view: View) : RecyclerView.ViewHolder(view)
}
