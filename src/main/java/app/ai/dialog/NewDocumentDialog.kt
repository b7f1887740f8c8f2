/*
 * Asks for the name of a new document inside parentFolder, prefilled with a default file name made
 * unique against the folder's document names. onContentReady collects those names, and setupViews
 * binds the views, fills the field and opens the keyboard. The done button hands the trimmed text
 * to the listener without closing the sheet, and getErrorMessage turns a result code into a
 * message and brings the keyboard back for another try.
 */
package app.ai.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.doAfterTextChanged
import ai.folder.AiFolder
import app.base2.BaseBottomSheetDialog
import app.compat.FilterLabels
import app.fileutil.FileNameFilter
import zalrorio.scan.pdf.scanner.free.R

class NewDocumentDialog(
    val activity: Activity,
    val parentFolder: AiFolder,
    val listener: NewDocumentNameListener
) : BaseBottomSheetDialog(activity, R.style.BottomSheetDialogTheme) {

    override fun getLayoutId(): Int = R.layout.dialog_new_document

    var nameEditText: AppCompatEditText? = null
    var clearButton: View? = null
    var hintLabel: AppCompatTextView? = null

    var existingNames = ArrayList<String>()

    override fun onContentReady() {
        // setupViews reads this list for its suffix search, so it has to be filled before
        // setupViews runs.
        existingNames = ArrayList(parentFolder.aiDocumentList.map { it.displayName })
    }

    override fun setupViews() {
        nameEditText = findViewById(R.id.edt_folder_name)
        clearButton = findViewById(R.id.btn_clear)
        hintLabel = findViewById(R.id.tv_hint_label)

        findViewById<View>(R.id.btn_done)?.setOnClickListener {
            // A missing field yields an empty string; whether the sheet closes is left to the
            // listener.
            listener.onNameEntered(nameEditText?.text?.toString()?.trim().orEmpty())
        }
        findViewById<View>(R.id.btn_cancel)?.setOnClickListener { dismiss() }
        clearButton?.setOnClickListener { nameEditText?.setText("") }

        nameEditText?.filters = arrayOf(FileNameFilter())

        nameEditText?.let { edt ->
            val base = FilterLabels.buildDefaultFileName(context, false)
            var candidate = base
        // With n taken names there are n + 3 candidates, so at least one is free. Example: base
        // Doc with Doc and Doc(1) taken gives max 4; suffixes 0 and 1 are taken, so Doc(2) is
        // chosen. Matching is exact and case-sensitive.
        val max = existingNames.size + 2
            for (suffix in 0..max) {
                val s = if (suffix == 0) "" else "($suffix)"
                val t = base + s
                if (!existingNames.contains(t)) {
                    candidate = t
                    break
                }
            }
            // This text passes through the FileNameFilter set above, and it is set before the text
            // watcher below is attached, so it does not toggle the clear button or the hint.
            edt.setText(candidate)
        }

        nameEditText?.doAfterTextChanged {
            val text = nameEditText?.text
            if (nameEditText != null && text != null && text.isNotEmpty()) {
                clearButton?.visibility = View.VISIBLE
            } else {
                clearButton?.visibility = View.INVISIBLE
            }
            hintLabel?.visibility = View.INVISIBLE
        }

        // Posted so that focus and the keyboard request run after the field is attached; selecting
        // all lets typing replace the default name.
        nameEditText?.post {
            nameEditText?.let { edt ->
                edt.selectAll()
                edt.requestFocus()
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.showSoftInput(edt, 0)
            }
        }
    }

    override fun getInputField(): EditText? = nameEditText

    // Simulates a tap on the done button.
    override fun clearInput() {
        findViewById<View>(R.id.btn_done)?.performClick()
    }

    fun getErrorMessage(error: Int, context: Context): String {
        val host = activity
        if (host != null) {
            nameEditText?.let { edt ->
                try {
                    edt.postDelayed({
                        (host.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                            ?.showSoftInput(edt, 0)
                    }, 200)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // -5 maps to the name-exists text, -1 to the invalid-path text, and every other code to
        // the generic save error.
        return when (error) {
            -5 -> context.getString(R.string.ai_folder_name_exist)
            -1 -> context.getString(R.string.ai_folder_path_invalid)
            else -> context.getString(R.string.io_image_save_error)
        }
    }

    interface NewDocumentNameListener {
        fun onNameEntered(name: String)
    }
}
