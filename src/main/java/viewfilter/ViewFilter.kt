package viewfilter

import android.view.View
import android.widget.EditText

/** Views whose content must not be read: hidden ones and text fields the user types into. */
object ViewFilter {
    @JvmStatic
    fun shouldSkip(view: View): Boolean = view.visibility != View.VISIBLE || view is EditText
}
