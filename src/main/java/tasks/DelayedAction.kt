package tasks

import ai.folder.AiDocument
import android.app.Activity
import app.dialog.ProgressCounterDialog
import app.merge.sort.MergeSortAdapter
import files.media.MediaFileModel
import kotlin.jvm.internal.Ref
import sortlist.DocListAdapter
import zalrorio.scan.pdf.scanner.free.main.tools.pdf2Img.ToolsPDFSelectAdapter
import zalrorio.scan.pdf.scanner.free.main.tools.share.DocumentListAdapter
import zalrorio.scan.pdf.scanner.free.utils.setHighlightedText
import zalrorio.scan.pdf.scanner.free.utils.setTextWithWidth

/**
 * Work posted to run after a row's layout, chosen by [kind]: a list row's title fitted to the
 * width its view got (8 merge sort row, 10 PDF picker row with the search text marked, 11
 * document picker row with the search text marked, any other kind the document sort row), or
 * (13) the loading dialog of a PDF check that is still running.
 */
class DelayedAction(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            8 -> {
                val holder = first as MergeSortAdapter.ItemViewHolder
                val item = second as MediaFileModel
                holder.titleText.setTextWithWidth(item.fileName, holder.titleText.width.toFloat())
            }
            10 -> {
                val item = first as MediaFileModel
                val holder = second as ToolsPDFSelectAdapter.FileViewHolder
                val adapter = third as ToolsPDFSelectAdapter
                setHighlightedText(item.fileName, holder.nameText, adapter.query, holder.nameText.width, holder.nameText.context)
            }
            11 -> {
                val document = first as AiDocument
                val holder = second as DocumentListAdapter.DocumentViewHolder
                val adapter = third as DocumentListAdapter
                setHighlightedText(document.displayName, holder.titleView, adapter.query, holder.titleView.width, holder.titleView.context)
            }
            13 -> {
                // The check is still running after the delay: its loading dialog shows.
                val finished = first as Ref.BooleanRef
                val dialogRef = second as Ref.ObjectRef<ProgressCounterDialog?>
                if (!finished.element && dialogRef.element == null) {
                    dialogRef.element = ProgressCounterDialog.showDefault(third as Activity, 0).also { it.show() }
                }
            }
            else -> {
                val holder = first as DocListAdapter.ItemViewHolder
                val document = second as AiDocument
                holder.titleText.setTextWithWidth(document.displayName, holder.titleText.width.toFloat())
            }
        }
    }
}
