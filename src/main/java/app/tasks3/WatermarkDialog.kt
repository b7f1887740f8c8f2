/*
 * Bottom-sheet dialog for editing a watermark's text, prefilled with the current name and
 * reporting through the given listener. setupViews binds the input field, ties the clear button's
 * visibility to whether the text is empty, and wires the cancel, confirm and clear buttons to
 * click dispatchers. onStart then removes the window background and dimming, and onWindowReady
 * posts follow-up work only once the dialog has been created.
 */
package app.tasks3

import app.ui.dispatch.ClickDispatcher
import app.anim.ClickDispatcher as ClickDispatcherAnim
import app.ui.dispatch.ClickDispatcher2
import app.watermark.WatermarkHelper
import app.base2.BaseBottomSheetDialog
import app.listeners.DialogCancelListener
import com.facebook.appevents.f_2

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import androidx.appcompat.widget.AppCompatEditText
import zalrorio.scan.pdf.scanner.free.R

class WatermarkDialog(
    val activity: Activity,
    val watermarkName: String,
    val listener: WatermarkHelper.WatermarkListener
) : BaseBottomSheetDialog(activity, R.style.WatermarkTextSheetTheme) {

    /**
     * Stays null until setupViews runs; the delayed keyboard action skips a null field.
     */
    var editText: AppCompatEditText? = null
    var clearButton: View? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_watermark_text
    }

    override fun setupViews() {
        editText = findViewById(R.id.wm_text_input)
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null or empty text hides the clear button, and any text shows it.
                if (s == null || s.isEmpty()) {
                    clearButton?.visibility = View.INVISIBLE
                } else {
                    clearButton?.visibility = View.VISIBLE
                }
            }
        })
        findViewById<View>(R.id.dialog_btn_cancel)?.setOnClickListener(ClickDispatcherAnim(this, 17))
        findViewById<View>(R.id.dialog_btn_confirm)?.setOnClickListener(ClickDispatcher(this, 18))
        // The clear button is looked up before setText, so the watcher fired by the prefill
        // already sees it and sets its visibility; an empty name leaves it invisible.
        clearButton = findViewById(R.id.wm_text_clear)
        clearButton?.setOnClickListener(ClickDispatcher2(this, 20))
        editText?.setText(watermarkName)
        setOnCancelListener(DialogCancelListener(this, 3))
    }

    override fun getInputField(): EditText? {
        return editText
    }

    override fun clearInput() {
        // Clearing goes through a simulated cancel click, so it follows the same handler as a real
        // tap.
        findViewById<View>(R.id.dialog_btn_cancel)?.performClick()
    }

    override fun onWindowReady() {
        // Does nothing before the dialog has been created.
        if (!created) return
        rootView.post(f_2(this, 4))
    }

    override fun onStart() {
        super.onStart()
        // Returns quietly when the dialog has no window.
        val dialogWindow = window ?: return
        // Makes the window background fully transparent and removes dimming behind the sheet.
        dialogWindow.setBackgroundDrawable(ColorDrawable(0))
        dialogWindow.setDimAmount(0.0f)
    }
}
