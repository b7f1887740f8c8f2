/*
 * Dialog that renames an AiFile inside its parent AiDocument, built on BaseInputDialog.
 * onContentReady collects the trimmed names of the parent's files into existingNames, and
 * setupViews wires the views. The edit field starts with the file's displayName. A text watcher
 * shows or hides the help button, switches the font weight and hides any error text. On confirm,
 * the trimmed text goes to renameHelper's activity through renameAiFile and the dialog closes. An
 * empty entry instead shows a red message from getMessageFor and refocuses the field.
 */
package app.dialog3

import ai.folder.AiDocument
import ai.folder.AiFile
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import app.adapter.ActivityHolder
import app.analytics.AnalyticsTracker
import app.base2.BaseInputDialog
import app.fileutil.FileNameFilter
import app.font.FontUtils
import zalrorio.scan.pdf.scanner.free.R

class AiFileRenameDialog(
    private val activity: Activity,
    val aiFile: AiFile,
    val parentDocument: AiDocument,
    val renameHelper: ActivityHolder
) : BaseInputDialog(activity, R.style.InputDialog) {

    var helpButton: View? = null
    var editText: AppCompatEditText? = null
    var clearButton: View? = null
    var counterView: AppCompatTextView? = null
    val existingNames = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.rename_layout
    }

    override fun onContentReady() {
        for (file in parentDocument.fileList) {
            // The length check runs before trimming, so a name made only of spaces is stored as an
            // empty string.
            if (file.fileName.length > 0) {
                existingNames.add(file.fileName.trim())
            }
        }
    }

    override fun setupViews() {
        editText = findViewById<AppCompatEditText>(R.id.editText)
        counterView = findViewById<AppCompatTextView>(R.id.counterView)
        clearButton = findViewById<View?>(R.id.tapHereTick)
        var verifyButton = findViewById<TextView?>(R.id.rename)
        verifyButton?.text = context.getString(R.string.rename)
        editText?.setHintTextColor(Color.parseColor("#90A0BF"))
        editText?.setHint(R.string.rename_file_hint)
        editText?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                if(editText?.text?.isNullOrEmpty() == false){
                    helpButton?.visibility = View.VISIBLE
                }else{
                    helpButton?.visibility = View.INVISIBLE
                }
                // The regular weight is used while the field is empty and the hint shows; the
                // medium weight is used once text is typed.
                editText?.typeface = FontUtils.getTypeface(if(editable.isNullOrEmpty()){R.font.ubuntu_regular}else{R.font.ubuntu_medium},context)
                // Any edit hides the error message that the confirm button may have shown.
                counterView?.visibility = View.INVISIBLE
            }

        })
        editText?.setText(aiFile.displayName)
        // The filter is set after the prefill, so displayName itself is not passed through
        // FileNameFilter; only later edits are.
        editText?.filters = arrayOf<InputFilter>(FileNameFilter())
        clearButton?.setOnClickListener {
            editText?.setText("")
        }
        findViewById<View?>(R.id.tapHereGotIt)?.setOnClickListener {
            // Trimming makes an input such as "   " empty, which leads to the error branch rather
            // than a rename.
            val nameV = editText?.text?.toString()?.trim()
            if(!nameV.isNullOrEmpty()){
                // If getActivity() returns null, no rename happens, but the dialog is still
                // dismissed.
                renameHelper.getActivity()?.renameAiFile(aiFile,nameV,parentDocument)
                dismiss()
            }else{
                counterView?.text = getMessageFor(-5,context)
                counterView?.setTextColor(Color.RED)
                counterView?.visibility = View.VISIBLE
            }
        }
        helpButton = findViewById<View>(R.id.tick_tutorial)
        helpButton?.setOnClickListener {
        }
        editText?.let {
            try{
                // Bring up the soft keyboard once the field is laid out
                it.postDelayed({
                    it.requestFocus()
                    val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    inputManager?.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
                },200)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns null until setupViews has run.
     */
    override fun getInputField(): EditText? {
        return editText
    }

    /**
     * Reuses the clear button's listener, which empties the field; this does nothing if that view
     * was not found.
     */
    override fun clearInput() {
        clearButton?.performClick()
    }

    override fun onStart() {
        super.onStart()
        AnalyticsTracker.logAction("rename","rename_show")
    }

    /**
     * Maps -1 to file_name_exists, -5 to no_file_name and any other code to incorrect_file_name
     * (for example, 0 gives incorrect_file_name). It also refocuses the field and shows the
     * keyboard after 200 ms.
     */
    fun getMessageFor(code:Int, context: Context):String{
        editText?.let {
            try{
                it.postDelayed({
                    it.requestFocus()
                    val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    inputManager?.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
                },200)
            }catch (e:Exception){
                e.printStackTrace()
            }

        }
        return if(code == -1){
            context.getString(R.string.file_name_exists)
        }else if(code == -5){
            context.getString(R.string.no_file_name)
        }else{
            context.getString(R.string.incorrect_file_name)
        }
    }
}
