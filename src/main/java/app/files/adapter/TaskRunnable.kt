/*
 * Bundles a target object, an int and a kind selector so one class can post several different
 * deferred actions. run picks the action by kind and casts target to the type that action needs,
 * so a mismatched target throws ClassCastException. Kind 0 scrolls the file list, 1 hands position
 * to a font callback, 2 reports a billing client version, and 3 dispatches to a
 * DynamicLoadRegistry listener. Any other kind moves an editor cursor, reading position as an
 * offset.
 */
package app.files.adapter

import android.content.Context
import app.font.FontUtils
import app.dratetro.DynamicLoadRegistry
import billing.ClientVersionReporter
import fensatix.CrashReportGuard
import lib.zj.pdfeditor.ReaderView
import pdf.textedit.MoveCursorTask
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment

class TaskRunnable(val target: Any, val position: Int, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> this.scrollList()
            1 -> this.notifyCallback()
            2 -> this.reportBillingClientVersion()
            3 -> this.dispatchListener()
            else -> this.moveCursor()
        }
    }

    private fun reportBillingClientVersion() {
        val version = position
        val context = target as Context
        // Once ClientVersionReporter is tracked by CrashReportGuard, the report is skipped
        // entirely.
        if (CrashReportGuard.isTracked(ClientVersionReporter::class.java)) return
        try {
            ClientVersionReporter.report(version, context.packageName)
        } catch (e: Throwable) {
            CrashReportGuard.reportException(e, ClientVersionReporter::class.java)
        }
    }

    private fun notifyCallback() {
        (target as FontUtils.Callback).onResult(position)
    }

    private fun scrollList() {
        (target as PDFFilesFragment).listRCV.scrollToPosition(position)
    }

    private fun dispatchListener() {
        val listener = target as DynamicLoadRegistry.Listener
        DynamicLoadRegistry.Listener.dispatch(listener, position)
    }

    private fun moveCursor() {
        val task = target as MoveCursorTask
        val editor = task.editor
        // The offset is set only while the adjustment below runs and is reset to 0 at the end on
        // every normal return.
        editor.pendingOffset = position
        // The rect is adjusted only when the editor is not already visible.
        if (!editor.isEditorVisible(false)) {
            val rect = editor.visibleRect
            if (!rect.isEmpty()) {
                // Shift the rect down when its scaled bottom falls below the page bounds
                if (rect.bottom * editor.pageView.editorScale > editor.pageBounds.bottom) {
                    rect.offset(0f, position.toFloat())
                }
                editor.clampRect(true)
                editor.pageView.updateEditorRect(rect)
                val parent = editor.pageView.parent
                if (parent is ReaderView) {
                    // The ReaderView is flagged for focus before the relayout request so the flag
                    // is set when layout runs.
                    parent.pendingFocus = true
                    parent.requestLayout()
                }
            }
        }
        editor.pendingOffset = 0
    }

    /**
     * Swaps the argument order and fixes kind to 2, so run takes the billing-report branch with
     * context as target.
     */
    constructor(position: Int, context: Context) : this(context, position, 2)
}
