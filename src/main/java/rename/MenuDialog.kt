package rename

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.base2.BaseBottomSheetDialog
import app.fileutil.FileNameFilter
import app.move.ClickHandler
import app.ui2.KeyboardShowRunnable
import zalrorio.scan.pdf.scanner.free.R

/**
 * A rename sheet: the field starts with [currentName]; OK (ClickHandler kind 2) checks the typed
 * name, refuses one of [existingNames] and hands a new one to [renameTask].
 */
class MenuDialog(
    val activity: Activity,
    val currentName: String,
    val existingNames: List<String>,
    val renameTask: RenameTask
) : BaseBottomSheetDialog(activity, R.style.BottomSheetDialogTheme) {

    var nameInput: EditText? = null
    var errorLabel: TextView? = null

    override fun getLayoutId(): Int = R.layout.dialog_rename_file

    override fun setupViews() {
        nameInput = findViewById<EditText>(R.id.file_pwd_a)?.apply {
            filters = arrayOf(FileNameFilter())
            setText(currentName)
            setSelection(text.length)
            postDelayed(KeyboardShowRunnable(this, activity, 1), 200L)
        }
        errorLabel = findViewById(R.id.open_pwd_error_tv)
        findViewById<View>(R.id.pwd_btn_ok)?.setOnClickListener(ClickHandler(this, 2))
        findViewById<View>(R.id.pwd_btn_cancel)?.setOnClickListener { dismiss() }
    }

    override fun getInputField(): EditText? = nameInput

    override fun clearInput() {
        nameInput?.setText("")
    }

    /** -5: the name is taken; -1: not a valid file name; anything else: the save failed. */
    fun getErrorMessage(code: Int, context: Context): String = when (code) {
        -5 -> context.getString(R.string.fail_already_exist)
        -1 -> context.getString(R.string.ai_folder_path_invalid)
        else -> context.getString(R.string.fail)
    }
}
