package app.reader.tasks

import com.google.android.spw.wp.control.PrintWord

/**
 * A UI step posted to a handler, chosen by [kind]. 15: PrintWord is about to save its edits, so
 * the selection's action bar and the keyboard go away first. The other kinds that callers post
 * (3, 13) are not written yet and fail loudly.
 */
class UiTaskRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            15 -> {
                val word = target as PrintWord
                val host = word.editorHost ?: return
                host.mainFrame.actionBar.hide()
                host.getReaderUi()?.hideKeyboard()
            }
            else -> throw IllegalArgumentException("UiTaskRunnable: no step for kind $kind")
        }
    }
}
