/*
 * Asks for the name of a new scan, prefilled with a default scan name plus the current date and
 * made unique against existingNames. setupViews binds the views, attaches the text watcher, fills
 * the field and then opens the keyboard. The done tap goes to ClickDispatcher2 with this dialog
 * and 4 instead of calling the listener here. getErrorMessage maps a result code to a message and
 * reopens the keyboard, and Factory.create builds the name list from the folder.
 */
package app.ai.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.doAfterTextChanged
import ai.folder.AiFolder
import app.base2.BaseBottomSheetDialog
import app.fileutil.FileNameFilter
import app.ui.dispatch.ClickDispatcher2
import java.util.Calendar
import zalrorio.scan.pdf.scanner.free.R

class NewScanDialog(
    val activity: Activity,
    val existingNames: ArrayList<String>,
    val listener: NewScanNameListener
) : BaseBottomSheetDialog(activity, R.style.BottomSheetDialogTheme) {

    override fun getLayoutId(): Int = R.layout.dialog_new_scan

    var nameEditText: AppCompatEditText? = null
    var clearButton: View? = null
    var hintLabel: AppCompatTextView? = null

    override fun onContentReady() {}

    override fun setupViews() {
        nameEditText = findViewById(R.id.edt_folder_name)
        clearButton = findViewById(R.id.btn_clear)
        hintLabel = findViewById(R.id.tv_hint_label)

        findViewById<View>(R.id.btn_done)?.setOnClickListener(ClickDispatcher2(this, 4))
        findViewById<View>(R.id.btn_cancel)?.setOnClickListener { dismiss() }
        clearButton?.setOnClickListener { nameEditText?.setText("") }

        nameEditText?.filters = arrayOf(FileNameFilter())

        // Attached before the default name is set below, so that setText already shows the clear
        // button and hides the hint.
        nameEditText?.doAfterTextChanged {
            val text = nameEditText?.text
            if (nameEditText != null && text != null && text.isNotEmpty()) {
                clearButton?.visibility = View.VISIBLE
            } else {
                clearButton?.visibility = View.INVISIBLE
            }
            hintLabel?.visibility = View.INVISIBLE
        }

        nameEditText?.let { edt ->
            val scanName = activity.getString(R.string.ai_default_scan_name)
            val cal = Calendar.getInstance()
            // Calendar.MONTH counts from zero, hence the + 1; the format zero-pads to four, two
            // and two digits, so month 3 and day 7 end the base in 0307.
            val base = scanName +
                "_" + String.format(
                    "%04d%02d%02d",
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH)
                )
            var currentName = base
            // There are size + 3 candidates for size taken names, so one is always free; if only
            // the base is taken, suffix 1 gives base(1).
            val max = existingNames.size + 2

            for (suffix in 0..max) {
                val s = if (suffix == 0) ""
                else "($suffix)"

                val t = base + s
                if (!existingNames.contains(t)) {
                    currentName = t
                    break
                }
            }
            edt.setText(currentName)
        }

        nameEditText?.post {
            nameEditText?.let { edt ->
                edt.selectAll()
                edt.requestFocus()
                (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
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
        nameEditText?.let { edt ->
            try {
                // The keyboard request runs 200 ms later on the field's handler; the message is
                // returned whatever happens to that request.
                edt.postDelayed({
                    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                        ?.showSoftInput(edt, 0)
                }, 200)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return when (error) {
            -5 -> context.getString(R.string.ai_folder_name_exist)
            -1 -> context.getString(R.string.ai_folder_path_invalid)
            else -> context.getString(R.string.io_image_save_error)
        }
    }

    companion object Factory {
        fun create(
            activity: Activity,
            aiFolder: AiFolder,
            listener: NewScanNameListener
        ): NewScanDialog {
            Color.parseColor("#5C5D60")
            return NewScanDialog(
                activity,
                ArrayList(aiFolder.aiFolderList.map { it.displayName }),
                listener
            )
        }
    }

    interface NewScanNameListener {
        fun onNameEntered(name: String)
    }
}
