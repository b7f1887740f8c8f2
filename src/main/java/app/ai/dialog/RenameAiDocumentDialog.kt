/*
 * Lets the user rename one document in parentFolder, starting from its current name with all text
 * selected and the keyboard open. The done button passes the original document and the trimmed new
 * name to onRenamed and then dismisses; the dismiss listener then calls onCancelled, as it does
 * for cancel and any other close. onStart logs a rename_show action each time the sheet starts,
 * and getErrorMessage maps a result code to a message and reopens the keyboard.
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
import ai.folder.AiDocument
import ai.folder.AiFolder
import app.analytics.AnalyticsTracker
import app.base2.BaseBottomSheetDialog
import app.fileutil.FileNameFilter
import zalrorio.scan.pdf.scanner.free.R

class RenameAiDocumentDialog(
    val activity: Activity,
    val parentFolder: AiFolder,
    val document: AiDocument,
    val listener: RenameListener
) : BaseBottomSheetDialog(activity, R.style.BottomSheetDialogTheme) {

    override fun getLayoutId(): Int = R.layout.dialog_rename

    var nameEditText: AppCompatEditText? = null
    var clearButton: View? = null
    var hintLabel: AppCompatTextView? = null

    val existingNames = ArrayList<String>()

    override fun onContentReady() {
        // Iterates a copy of the folder's list and skips this document by documentId, so its own
        // name is never counted as taken; names are stored trimmed, and the list is appended to
        // without being cleared.
        for (doc in ArrayList(parentFolder.aiDocumentList)) {
            if (doc.documentId != document.documentId) {
                existingNames.add(doc.displayName.trim())
            }
        }
    }

    override fun setupViews() {
        nameEditText = findViewById(R.id.edt_folder_name)
        clearButton = findViewById(R.id.btn_clear)
        hintLabel = findViewById(R.id.tv_hint_label)

        findViewById<View>(R.id.btn_done)?.setOnClickListener {
            // Passes the original document together with the trimmed new name, then closes.
            listener.onRenamed(document, nameEditText?.text?.toString()?.trim().orEmpty())
            dismiss()
        }
        findViewById<View>(R.id.btn_cancel)?.setOnClickListener { dismiss() }
        clearButton?.setOnClickListener { nameEditText?.setText("") }

        nameEditText?.filters = arrayOf(FileNameFilter())

        // Attached before the current name is set below, so a non-empty name shows the clear
        // button at once.
        nameEditText?.doAfterTextChanged {
            val text = nameEditText?.text
            if (nameEditText != null && text != null && text.isNotEmpty()) {
                clearButton?.visibility = View.VISIBLE
            } else {
                clearButton?.visibility = View.INVISIBLE
            }
            hintLabel?.visibility = View.INVISIBLE
        }

        // The current name also passes through the FileNameFilter set just above.
        document.displayName.let { displayName ->
            nameEditText?.setText(displayName)
        }

        nameEditText?.post {
            nameEditText?.let { edt ->
                edt.selectAll()
                edt.requestFocus()
                (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.showSoftInput(edt, 0)
            }
        }

        // Fires after every dismiss, including the one that done triggers, so a successful rename
        // is always followed by onCancelled.
        setOnDismissListener {
            listener.onCancelled()
        }
    }

    override fun getInputField(): EditText? = nameEditText

    // Simulates a tap on the done button.
    override fun clearInput() {
        findViewById<View>(R.id.btn_done)?.performClick()
    }

    override fun onStart() {
        super.onStart()
        // Logged on each start, so a sheet shown again logs again.
        AnalyticsTracker.logAction("rename", "rename_show")
    }

    fun getErrorMessage(error: Int, context: Context): String {
        nameEditText?.let { edt ->
            try {
                edt.postDelayed({
                    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                        ?.showSoftInput(edt, 0)
                }, 200)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // -5 gives the name-exists text, -1 the invalid-path text, and any other code the generic
        // save error.
        return when (error) {
            -5 -> context.getString(R.string.ai_folder_name_exist)
            -1 -> context.getString(R.string.ai_folder_path_invalid)
            else -> context.getString(R.string.io_image_save_error)
        }
    }

    companion object Factory {
        fun create(
            activity: Activity,
            parentFolder: AiFolder,
            document: AiDocument,
            listener: RenameListener
        ): RenameAiDocumentDialog {
            return RenameAiDocumentDialog(activity, parentFolder, document, listener)
        }
    }

    interface RenameListener {
        fun onCancelled()

        fun onRenamed(
            document: AiDocument,
            name: String
        )
    }
}
