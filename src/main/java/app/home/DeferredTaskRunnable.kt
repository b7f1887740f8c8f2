/*
 * Holds one deferred UI action to be posted and run later. kind picks the target's type and the
 * action, and arg is an action code, a list position, a page or a count. run() casts target
 * according to kind, so a mismatched pair fails only when it runs.
 */
package app.home

import app.enums.DocumentType
import app.scan.ScanHelpers
import com.google.android.spw.wp.control.PrintWordSaveCallback
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewActivity

class DeferredTaskRunnable : Runnable {
    private val kind: Int
    private val arg: Int
    private val target: Any

    constructor(target: Any, arg: Int, kind: Int) {
        this.kind = kind
        this.arg = arg
        this.target = target
    }

    /**
     * Fixes kind to 0, so arg must be one of the HomeFragment codes matched in run(); any other
     * code does nothing.
     */
    constructor(arg: Int, fragment: HomeFragment) {
        this.kind = 0
        this.arg = arg
        this.target = fragment
    }

    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as HomeFragment
                when (arg) {
                    1374 -> fragment.showUpgradeDialog()
                    1375 -> fragment.onCameraResult()
                    1376 -> {
                        val docType = DocumentType.TYPE_CREATE_NEW_ID_SINGLE.value
                        if (fragment.getBaseActivity() != null) {
                            // first() finds the entry again by its value and would throw if none
                            // matched; this step runs only while a base activity exists.
                            fragment.startCreateDocument(DocumentType.entries.first { it.value == docType }, 2)
                        }
                    }
                    1378 -> fragment.startOcrCreate()
                }
            }
            1 -> {
                val fragment = target as PDFFilesFragment
                fragment.listRCV.scrollToPosition(arg)
            }
            2 -> {
                val activity = target as WPSPreviewActivity
                activity.updatePage(-1, arg)
                val pageHandle = activity.scrollHandle
                if (pageHandle != null) {
                    pageHandle.setPageCount(activity.pageCount)
                }
            }
            else -> {
                val palette = (target as PrintWordSaveCallback).parent.parent
                val stackSize = palette.undoStack.size
                // Clamps the count to the stack size: arg 5 with 3 entries removes 3, and a zero
                // or negative arg removes none. Each pass drops the entry at index 0.
                val limit = if (arg <= stackSize) arg else stackSize
                for (i in 0 until limit) {
                    if (palette.undoStack.isNotEmpty()) {
                        palette.undoStack.removeAt(0)
                    }
                }
            }
        }
    }
}
