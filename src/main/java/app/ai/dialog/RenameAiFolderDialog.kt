/*
 * Shows a bottom-sheet dialog for renaming a child AiFolder of parentAiFolder, along the same
 * setup path as the document rename dialog. onContentReady records the trimmed names of the
 * sibling folders. setupViews wires the three buttons, the FileNameFilter and a text watcher
 * before loading the folder's current name. getResultMessage later maps a result code to a
 * message. RenameFolderListener is the callback type held in listener, carrying a new name and the
 * folder it applies to.
 */
package app.ai.dialog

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
import app.dispatch3.DispatchRunnable
import app.fileutil.FileNameFilter
import app.fragment.CheckAllRunnable
import app.ui.dispatch.ClickDispatcher
import app.ui.dispatch.ClickDispatcher2
import app.ui2.KeyboardShowRunnable
import zalrorio.scan.pdf.scanner.free.R

class RenameAiFolderDialog(
    val activity: Activity,
    val parentAiFolder: AiFolder,
    val renameAiFolder: AiFolder,
    val listener: RenameFolderListener
) : BaseBottomSheetDialog(activity, R.style.BottomSheetDialogTheme) {

    var nameEditText: AppCompatEditText? = null
    var clearButton: View? = null
    var hintLabel: AppCompatTextView? = null
    val existingNames = ArrayList<String>()

    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * Callback taking the new name string and the AiFolder that name belongs to.
     */
    interface RenameFolderListener {
        fun onFolderRenamed(rename: String, folder: AiFolder)
    }

    override fun getLayoutId() = R.layout.dialog_rename_folder

    override fun onContentReady() {
        // Sibling folders are matched by id, so the folder being renamed is left out even if
        // another folder shares its name; each kept name is trimmed, e.g. " Work " becomes "Work".
        existingNames += parentAiFolder.aiFolderList
            .filterNot { it.id == renameAiFolder.id }
            .map { it.displayName.trim() }
    }

    override fun setupViews() {
        nameEditText = findViewById(R.id.et_name)
        clearButton = findViewById(R.id.iv_clear)
        hintLabel = findViewById(R.id.tv_hint)

        findViewById<View>(R.id.done_button)?.setOnClickListener(ClickDispatcher(this, 2))
        findViewById<View>(R.id.cancel_button)?.setOnClickListener(ClickDispatcher2(this, 5))
        clearButton?.setOnClickListener(CheckAllRunnable(this, 6))

        // Installed ahead of setText, so the current folder name is filtered the same way as typed
        // input.
        nameEditText?.filters = arrayOf<InputFilter>(FileNameFilter())

        // This watcher exists before setText runs, so the initial name already triggers it: a
        // non-empty name shows the clear button and the hint is hidden.
        nameEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (nameEditText?.text?.isNotEmpty() == true) {
                    clearButton?.visibility = View.VISIBLE
                } else {
                    clearButton?.visibility = View.INVISIBLE
                }
                hintLabel?.visibility = View.INVISIBLE
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        val displayName = renameAiFolder.displayName
        // An empty display name reaches the watcher as empty text and leaves the clear button
        // INVISIBLE.
        nameEditText?.setText(displayName)
        // Queued with post, so DispatchRunnable runs on the UI thread only after this setup
        // finishes.
        nameEditText?.post(DispatchRunnable(this, 8))
    }

    override fun getInputField(): EditText? = nameEditText

    override fun clearInput() {
        // Routes through performClick to the done button's ClickDispatcher; if the layout has no
        // done_button, nothing happens.
        findViewById<View>(R.id.done_button)?.performClick()
    }

    override fun onStart() {
        super.onStart()
        AnalyticsTracker.logAction("rename", "rename_show")
    }

    /**
     * -1 gives the invalid-name text, -5 gives already-exists, and everything else gives fail. As a
     * side effect, KeyboardShowRunnable is posted after 200 ms, and an exception there is only
     * printed.
     */
    fun getResultMessage(resultCode: Int, context: Context): String {
        val editText = nameEditText
        // Before setupViews the field is still null, so the keyboard task is skipped but a message
        // is still returned.
        if (editText != null) {
            try {
                editText.postDelayed(KeyboardShowRunnable(editText, activity, 1), 200)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Example: resultCode 3 matches neither -1 nor -5 and falls to else, returning the fail
        // string.
        return when (resultCode) {
            -1 -> context.getString(R.string.ai_folder_path_invalid)
            -5 -> context.getString(R.string.fail_already_exist)
            else -> context.getString(R.string.fail)
        }
    }
}
