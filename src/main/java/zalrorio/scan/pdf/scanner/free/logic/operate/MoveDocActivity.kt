/*
 * Loads the documents for the ids in its intent into selectedDocs and wires the picker's buttons;
 * the move itself is delegated to moveToThisFolder with this activity. start writes the same
 * EXTRA_IDS key that setupScreen reads back.
 */
package zalrorio.scan.pdf.scanner.free.logic.operate

import ai.folder.AiDocument
import android.content.Context
import android.content.Intent
import app.move.moveToThisFolder
import signature.ActionClickListener
import app.anim.ClickDispatcher as AnimClickDispatcher
import app.ui.dispatch.ClickDispatcher
import zalrorio.scan.pdf.scanner.free.R

/**
 * Moves the chosen documents (ids in extra "a") into the folder picked here; the move itself is
 * [moveToThisFolder].
 */
class MoveDocActivity : FolderPickActivity() {

    val selectedDocs = ArrayList<AiDocument>()

    override fun setupScreen() {
        // A missing extra gives an empty array, and ids with no document are skipped, so
        // selectedDocs may be shorter than the ids sent.
        val ids = intent.getLongArrayExtra(EXTRA_IDS) ?: longArrayOf()
        ids.toList().mapNotNullTo(selectedDocs) { fileDataRepo.findAiDocumentById(it) }
        confirmView.setText(R.string.common_move)
        backView.setOnClickListener(ActionClickListener(this, 2))
        newFolderView.setOnClickListener(ClickDispatcher(this, 22))
        confirmView.setOnClickListener(AnimClickDispatcher(this, 23))
    }

    suspend fun moveDocuments() = moveToThisFolder(this)

    companion object {
        const val EXTRA_IDS = "a"

        fun start(context: Context, docs: List<AiDocument>) {
            val intent = Intent(context, MoveDocActivity::class.java)
            // The ids go as a LongArray to match getLongArrayExtra in setupScreen; another extra
            // type under this key would read as null there.
            intent.putExtra(EXTRA_IDS, docs.map { it.documentId }.toLongArray())
            context.startActivity(intent)
        }

        /** The same as [start]. */
        fun launch(context: Context, docs: List<AiDocument>) = start(context, docs)
    }
}
