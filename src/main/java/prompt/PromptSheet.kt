package prompt

import android.widget.TextView

/** A sheet that asks the user something; [messageView] shows the question. */
interface PromptSheet {
    val messageView: TextView?
}
