package app.zenmerex

import android.graphics.Bitmap
import android.text.Spanned
import ai.folder.AiDocument
import app.action.CompressFileAdapter
import app.presenter.ProgressViewHolder
import app.search.FileSearchAdapter
import files.media.MediaFileModel
import zalrorio.scan.pdf.scanner.free.logic.removebg.PageAdapter
import zalrorio.scan.pdf.scanner.free.main.tools.merge.FileListAdapter
import zalrorio.scan.pdf.scanner.free.utils.setEllipsizedSpanned
import zalrorio.scan.pdf.scanner.free.utils.setFittedText
import zalrorio.scan.pdf.scanner.free.utils.setHighlightedText

/**
 * Posted on a list row's name view while the row is bound: once the row is laid out and its width
 * is known, the name is fitted to that width with the search text highlighted. [kind] picks the
 * list: 7 the compress file list, 11 the merge document list, 14 the search results' PDF rows.
 * Made with a row [position] instead, it shows a loaded page bitmap in a remove-background row.
 */
class BitmapSetRunnable(val kind: Int, val data: Any?, val holder: Any?, val adapter: Any?) : Runnable {
    var position = -1

    constructor(data: Any?, holder: Any?, adapter: Any?, position: Int) : this(-1, data, holder, adapter) {
        this.position = position
    }

    override fun run() {
        when (kind) {
            -1 -> {
                val bitmap = data as? Bitmap ?: return
                val drawingView = (holder as PageAdapter.PageViewHolder).drawingView
                drawingView.curBitmap = bitmap
                drawingView.setImageBitmap(bitmap)
            }
            7 -> {
                val nameText = (holder as ProgressViewHolder).nameText
                val owner = adapter as CompressFileAdapter
                setFittedText((data as MediaFileModel).fileName, nameText, owner.query, nameText.width.toFloat(), owner.context)
            }
            11 -> {
                val titleText = (holder as FileListAdapter.FileViewHolder).titleText
                val owner = adapter as FileListAdapter
                setHighlightedText((data as AiDocument).displayName, titleText, owner.query, titleText.width, titleText.context)
            }
            14 -> {
                val titleText = (holder as FileSearchAdapter.FileViewHolder).titleText
                val owner = adapter as FileSearchAdapter
                setEllipsizedSpanned(data as Spanned, titleText, owner.query, titleText.width, owner.context)
            }
        }
    }
}
