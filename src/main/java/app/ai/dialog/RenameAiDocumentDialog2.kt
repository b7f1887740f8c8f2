/*
 * Shows a bottom-sheet dialog for renaming one AiDocument inside its parent AiFolder.
 * onContentReady collects the trimmed display names of the other documents in that folder.
 * setupViews wires the buttons, installs a FileNameFilter and a text watcher, then fills the field
 * with the current name. From then on the clear button's visibility follows the field's text, and
 * getResultMessage turns a numeric result code into a user-facing string while queuing a keyboard
 * task on the field.
 */
package app.ai.dialog

import ai.folder.AiDocument
import ai.folder.AiFolder
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import app.analytics.AnalyticsTracker
import app.base2.BaseBottomSheetDialog
import app.filter.FilterActivityHolder
import app.fileutil.FileNameFilter
import app.fragment.CheckAllRunnable
import app.fragment.UiTask
import app.ui.dispatch.DialogActionListener
import app.ui2.ClickListener
import app.ui2.KeyboardShowRunnable
import zalrorio.scan.pdf.scanner.free.R

class RenameAiDocumentDialog2(
    val activity: Activity,
    val parentAiFolder: AiFolder,
    val renameAiDocument: AiDocument,
    val holder: FilterActivityHolder
) : BaseBottomSheetDialog(activity, R.style.BottomSheetDialogTheme) {

    var nameEditText: AppCompatEditText? = null
    var clearButton: View? = null
    var hintLabel: AppCompatTextView? = null
    val existingNames = ArrayList<String>()

    companion object {
        const val INITIAL_VALUE = 0
    }

    override fun getLayoutId() = R.layout.dialog_add_summarize_tool

    override fun onContentReady() {
        // Holds the trimmed names of every sibling document except the one being renamed, matched
        // by documentId; e.g. siblings "Invoice " and "Notes", while renaming "Notes", leave
        // ["Invoice"]. += appends, so the list is not cleared first.
        existingNames += parentAiFolder.aiDocumentList
            .toList()
            .filterNot { it.documentId == renameAiDocument.documentId }
            .map { it.displayName.trim() }
    }

    override fun setupViews() {
        nameEditText = findViewById(R.id.et_name)
        clearButton = findViewById(R.id.iv_clear)
        hintLabel = findViewById(R.id.tv_hint)

        findViewById<View>(R.id.done_button)?.setOnClickListener(CheckAllRunnable(this, 5))
        findViewById<View>(R.id.cancel_button)?.setOnClickListener(DialogActionListener(this, 5))
        clearButton?.setOnClickListener(ClickListener(this, 6))

        // The filter is set before setText below, so the initial name also passes through
        // FileNameFilter, just as typed input does.
        nameEditText?.filters = arrayOf<InputFilter>(FileNameFilter())

        // The watcher is registered before setText, so loading the current name fires
        // afterTextChanged once: a non-empty name shows the clear button and the hint is hidden.
        nameEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (nameEditText?.text?.isNotEmpty() == true) {
                    clearButton?.visibility = View.VISIBLE
                } else {
                    clearButton?.visibility = View.INVISIBLE
                }
                // Any edit hides the hint, whatever the text becomes; INVISIBLE keeps its layout
                // space, so the sheet does not shift.
                hintLabel?.visibility = View.INVISIBLE
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        val displayName = renameAiDocument.displayName
        nameEditText?.setText(displayName)
        // post queues the task on the view's UI thread, so it runs only after setupViews has
        // returned and the name is in the field.
        nameEditText?.post(UiTask(this, 8))

        setOnDismissListener(AttachActivityContinuation(this, 0))
    }

    override fun getInputField(): EditText? = nameEditText

    override fun clearInput() {
        // Does not edit the text itself; it forwards to whatever listener the done button carries,
        // and does nothing if done_button is absent.
        findViewById<View>(R.id.done_button)?.performClick()
    }

    override fun onStart() {
        super.onStart()
        // Logged on every onStart, so showing the same dialog again logs again.
        AnalyticsTracker.logAction("rename", "rename_show")
    }

    fun getResultMessage(resultCode: Int, context: Context): String {
        val editText = nameEditText
        if (editText != null) {
            try {
                // The keyboard task is posted 200 ms later whatever resultCode is; if posting
                // throws, the exception is printed and the message is still returned.
                editText.postDelayed(KeyboardShowRunnable(editText, activity, 1), 200)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Example: -1 gives success, -5 gives fail_already_exist, and 0 or any other code gives
        // the generic fail text.
        return when (resultCode) {
            -1 -> context.getString(R.string.success)
            -5 -> context.getString(R.string.fail_already_exist)
            else -> context.getString(R.string.fail)
        }
    }
}
