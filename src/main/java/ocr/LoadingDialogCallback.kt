/*
 * Forwards LoadingDialog's dismiss to onOcrDismissed, and its retry to startNetOcr with the stored
 * file and autoCrop flag.
 */
package ocr

import ai.folder.AiFile

class LoadingDialogCallback(
  private val activity: BaseOcrActivity,
  private val file: AiFile,
  private val autoCrop: Boolean
) : LoadingDialog.LoadingDialogListener {

  override fun onDismissed() {
    activity.onOcrDismissed()
  }

  override fun onRetry() {
    activity.startNetOcr(file, autoCrop)
  }
}
