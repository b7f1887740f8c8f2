/*
 * Bottom sheet that edits a file name, starting from originalName. setupViews binds the views and
 * attaches a watcher that keeps the clear button, font and error view in step with the text. It
 * also installs FileNameFilter, wires the OK, cancel, clear and toggle handlers, and posts the
 * keyboard after 200 ms. The toggle icon's state comes from a setting chosen by mode. onStart
 * tells Callback that saving is enabled, and getErrorMessage maps a numeric result to a string
 * resource.
 */
package app.dialog6

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import app.ai.dialog.DismissListener
import app.analytics.AnalyticsTracker
import app.anim.TaggedClickListener
import app.base2.BaseBottomSheetDialog
import app.filedata.AppSettings
import app.fileutil.FileNameFilter
import app.fileutil.PrefsManager
import app.font.FontUtils
import app.fragment.CheckAllRunnable
import app.ui.dispatch.ClickDispatcher2
import app.ui.dispatch.DialogActionListener
import app.ui2.ClickListener
import app.ui2.KeyboardShowRunnable
import com.facebook.appevents.l_2
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.merge.ToolsMergeFilesActivity

/**
 * Bottom sheet dialog for renaming a file.
 */
class RenameFileDialog(
    val activity: Activity,
    val mode: ToolsMergeFilesActivity.b,
    val originalName: String,
    val callback: Callback,
    val onRename: (String) -> Boolean
) : BaseBottomSheetDialog(activity, R.style.dialog_main_bottom) {

    companion object {
        /**
         * It passes its arguments straight to the constructor, with no extra setup.
         */
        fun create(
            activity: Activity,
            mode: ToolsMergeFilesActivity.b,
            originFileName: String,
            callback: Callback,
            onRename: (String) -> Boolean
        ): RenameFileDialog {
            return RenameFileDialog(
                activity,
                mode,
                originFileName,
                callback,
                onRename
            )
        }
    }

    interface Callback {
        fun onSaveEnabled(enabled: Boolean)
        fun onRenamed(name: String, isSuccess: Boolean)
    }

    // Views
    var nameInput: AppCompatEditText? = null
    var clearButton: View? = null
    var okButton: View? = null
    var toggleIcon: ImageView? = null
    var errorView: AppCompatTextView? = null

    override fun getLayoutId(): Int = R.layout.dialog_rename_file

    override fun setupViews() {
        nameInput = findViewById(R.id.file_pwd_a)
        errorView = findViewById(R.id.open_pwd_error_tv)
        okButton = findViewById(R.id.pwd_btn_ok)
        clearButton = findViewById(R.id.go_clear)

        nameInput?.setHintTextColor(Color.parseColor("#90A0BF"))
        nameInput?.setHint(R.string.rename_file_input_hint)
        nameInput?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // When the field is empty the clear button turns INVISIBLE rather than GONE, so it
                // keeps its space in the layout.
                if (nameInput?.text?.length ?: 0 > 0) {
                    clearButton?.visibility = View.VISIBLE
                } else {
                    clearButton?.visibility = View.INVISIBLE
                }
                // An empty field, where the hint shows, uses the semi-bold face; any text switches
                // it to regular.
                nameInput?.setTypeface(
                    FontUtils.getFont(
                        if (s != null && s.length != 0) R.font.poppins_regular else R.font.poppins_semi_bold,
                        getContext()
                    )
                )
                // Every edit hides the error, GONE here, so it takes no space.
                errorView?.visibility = View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // setText runs after the watcher is attached, so the watcher fires once and sets the clear
        // button and font for the initial name.
        nameInput?.setText(originalName)
        // Filters are assigned after setText, and TextView applies filters inside setText, so
        // originalName goes in unfiltered; only later edits pass through FileNameFilter.
        nameInput?.filters = arrayOf<InputFilter>(FileNameFilter())
        okButton?.setOnClickListener(
            ClickDispatcher2(
                this,
                23
            )
        )
        findViewById<View?>(R.id.pwd_btn_cancel)?.setOnClickListener(
            CheckAllRunnable(
                this,
                21
            )
        )
        clearButton = findViewById(R.id.go_clear)
        clearButton?.setOnClickListener(
            DialogActionListener(
                this,
                25
            )
        )
        val input = nameInput
        if (input != null) {
            try {
                // It is posted with a 200 ms delay; an exception from posting is printed and setup
                // continues.
                input.postDelayed(KeyboardShowRunnable(input, activity, 1), 200L)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        toggleIcon = findViewById(R.id.iv_eye_im)
        val toggleLayout = findViewById<View>(R.id.iv_eye)
        val icon = toggleIcon
        if (icon != null) {
            // Ordinal 0 reads isReservedFlag2. Ordinal 1 reads keepOldMergeCache, filled from
            // l_2.c with key "pb_pmko" only while it is null and reused afterwards. Any other
            // ordinal leaves the icon selected. Because it branches on ordinal, this depends on
            // the declaration order of the mode's enum constants.
            val isChecked = when (mode.ordinal) {
                0 -> AppSettings.getInstance(context).isReservedFlag2
                1 -> {
                    val settings = AppSettings.getInstance(context)
                    // Read the stored value once and cache it
                    if (settings.keepOldMergeCache == null) {
                        settings.keepOldMergeCache =
                            l_2.c(PrefsManager.Companion, settings.context, "pb_pmko", true)
                    }
                    settings.keepOldMergeCache!!
                }
                else -> true
            }
            icon.isSelected = isChecked
        }
        toggleLayout.setOnClickListener(
            ClickListener(
                this,
                27
            )
        )
        toggleIcon?.setOnClickListener(TaggedClickListener(this, 29))
        setOnDismissListener(
            DismissListener(
                this,
                5
            )
        )
    }

    override fun getInputField(): EditText? {
        return nameInput
    }

    override fun clearInput() {
        // Clicking OK in code sends this through the same handler as a tap on the OK button.
        okButton?.performClick()
    }

    override fun onStart() {
        super.onStart()
        // It runs on every start of the sheet, so both the save-enabled call and the rename_show
        // event repeat if the sheet is shown again.
        callback.onSaveEnabled(true)
        AnalyticsTracker.logAction("rename", "rename_show")
    }

    fun getErrorMessage(errorCode: Int, baseContext: Context): String {
        val input = nameInput
        if (input != null) {
            try {
                // Besides returning text, this posts the keyboard runnable again with the same 200
                // ms delay.
                input.postDelayed(KeyboardShowRunnable(input, activity, 1), 200L)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // -5 maps to the exists message and -1 to the empty message; every other code, 0 included,
        // gets the invalid message.
        val message = when (errorCode) {
            -5 -> baseContext.getString(R.string.rename_error_exists)
            -1 -> baseContext.getString(R.string.rename_error_empty)
            else -> baseContext.getString(R.string.rename_error_invalid)
        }
        return message
    }

    override fun onContentReady() {
    }
}
