package input

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import app.ui.dispatch.ClickDispatcher2

/**
 * An input field with its clear button: the button shows only while the field holds text, and a
 * tap on it empties the field.
 */
class InputHolder(val editText: EditText?, private val clearButton: View?) {

    init {
        clearButton?.setOnClickListener(ClickDispatcher2(this, 11))
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = refreshState()
        })
        refreshState()
    }

    fun refreshState() {
        clearButton?.visibility = if (editText?.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
