/*
 * Two dialog fragments that build their views in code. ProcessingDialog shows a spinner with a
 * processing label and calls its callback when the user cancels. TaskProgressDialog shows a title
 * and two step lines, redrawn by render after each status change or showFinish. Both show only
 * while the fragment manager has not saved its state, so a late show is skipped instead of
 * throwing.
 */
package taskdialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import zalrorio.scan.pdf.scanner.free.R

/** Shows a spinning wait while a task runs; [callback] runs when the user cancels it. */
class ProcessingDialog : DialogFragment() {
    var callback: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // 24 dp in pixels: at density 3 this is 72 px.
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        val content = LinearLayout(context).apply {
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context))
            addView(TextView(context).apply {
                setText(R.string.processing)
                setPadding(padding, 0, 0, 0)
            })
        }
        return AlertDialog.Builder(context).setView(content).create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // This runs only on a cancel, such as back or a touch outside, not when the dialog is
        // dismissed in code.
        callback?.invoke()
    }

    fun showDialog(fm: FragmentManager) {
        if (!fm.isStateSaved) show(fm, javaClass.simpleName)
    }
}

/**
 * The steps of a running task, each waiting (0), working (1) or done (2), and the whole task's
 * [status]; once [finished], [showFinish] says so.
 */
class TaskProgressDialog : DialogFragment() {
    /**
     * Setting this alone changes nothing on screen; the next showFinish or setItemStatus call
     * redraws.
     */
    var finished = false
    var status = 0
    /**
     * Holds two steps; setItemStatus ignores any index outside 0..1.
     */
    private val itemStatus = intArrayOf(0, 0)
    private var stepViews: List<TextView> = emptyList()
    private var titleView: TextView? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        titleView = TextView(context).also { content.addView(it) }
        stepViews = itemStatus.indices.map { TextView(context).also { view -> content.addView(view) } }
        // This is the first draw, because render needs the views made above. Status set before
        // this point is kept and appears now.
        render()
        return AlertDialog.Builder(context).setView(content).create()
    }

    fun setItemStatus(index: Int, itemStatus: Int) {
        if (index in this.itemStatus.indices) this.itemStatus[index] = itemStatus
        render()
    }

    fun showFinish() {
        // Steps are marked done only if finished was set first; otherwise they are redrawn
        // unchanged.
        if (finished) itemStatus.fill(2)
        render()
    }

    private fun render() {
        // Returns while the fragment is detached, so updates then only change the stored state.
        val context = context ?: return
        titleView?.setText(if (finished) R.string.task_finished else R.string.processing)
        stepViews.forEachIndexed { index, view ->
            val state = when (itemStatus[index]) {
                2 -> R.string.task_step_done
                1 -> R.string.task_step_working
                else -> R.string.task_step_waiting
            }
            // Step numbers start at 1: index 0 goes into the format string as 1.
            view.text = context.getString(state, index + 1)
        }
    }

    fun showDialog(fm: FragmentManager) {
        if (!fm.isStateSaved) show(fm, javaClass.simpleName)
    }
}
