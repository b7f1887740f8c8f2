package app.progress

import ai.folder.AiDocument

/**
 * What the share flow reports to its host screen: the first progress sheet (shown with a max,
 * moved on, closed after a short delay), the second sheet for saving to the gallery, and the
 * storage permission prompts and local save.
 */
interface ProgressTracker {

    fun onRenameAiDocument(document: AiDocument)

    /** Shows the second progress sheet for [delayMs] items. */
    fun postDelayedAction(delayMs: Int)

    fun notifySheetOffset(offset: Int, delay: Int)

    fun showPermissionDialog()

    fun closeAfterDelay()

    /** Shows the first progress sheet for [step] items. */
    fun postDelayedStep(step: Int)

    fun dismissAfterDelay()

    fun saveShareToLocal()

    fun showStoragePermissionDialog()

    fun notifySecondSheetOffset(offset: Int, delay: Int)
}
