package zalrorio.scan.pdf.scanner.free.logic.file.note

import ai.folder.AiFile
import android.widget.EditText
import app.base2.BaseAppActivity
import app.compat.ViewUtils
import app.filedata.FileDataRepo
import app.ui.click.ClickActionHandler
import app.ui.click.ViewClickHandler
import zalrorio.scan.pdf.scanner.free.R

/**
 * The note of one scanned page, opened from the page's detail dialog with the page id under the
 * extra "g". The close button leaves without saving; save writes the typed note to the page (an
 * empty input keeps the stored note) and goes back.
 */
class AiDocumentNoteActivity : BaseAppActivity() {

    /** The page whose note is edited; null when the id names no page. */
    var aFile: AiFile? = null

    private lateinit var noteEditText: EditText

    fun noteInput(): EditText = noteEditText

    override fun getLayoutId(): Int = R.layout.activity_ai_document_note

    override fun initViews() {
        noteEditText = findViewById(R.id.et_note)
        ViewUtils.setOnClick(findViewById(R.id.iv_note_back), ClickActionHandler(this, 26))
        ViewUtils.setOnClick(findViewById(R.id.tv_note_save), ViewClickHandler(this, 27))
    }

    override fun initData() {
        aFile = FileDataRepo.getInstance(this).findAiFileById(intent.getLongExtra("g", -1L))
        aFile?.let {
            noteEditText.setText(it.note)
            noteEditText.setSelection(noteEditText.text.length)
        }
    }
}
