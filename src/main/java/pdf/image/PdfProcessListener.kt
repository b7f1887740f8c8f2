/*
 * PdfProcessListener passes a PdfToImageTask's conversion callbacks to the UI on the main
 * dispatcher. In preview mode it drives the task's ConvertProgressDialog. onTypeSelected creates
 * it, onProgressChanged advances it, onImageChanged fills it and opens home, and onReset dismisses
 * it and opens home. Outside preview mode each callback is relayed to the task's own listener. The
 * dialog exists only after onTypeSelected has run.
 */
package pdf.image

import ai.folder.AiDocument
import app.ai.AppConfig
import app.listener.AdjustListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import zalrorio.scan.pdf.scanner.free.utils.runWhenResumed
import progress.ConvertProgressDialog

class PdfProcessListener(private val task: PdfToImageTask) : AdjustListener {
    override fun onProgressChanged(current: Int, total: Int) {
        // Progress updates are dropped while the activity is not resumed. The other callbacks do
        // not check this.
        if (!task.context.isResumed) {
            return
        }

        task.context.launch(Dispatchers.Main) {
            task.apply {
                if (isPreview) {
                    loader?.let {
                        // For example, current 3 and total 12 give 0.25 × 100 = 25.
                        val percentage = ((current * 1.0f / total) * 100f).toInt()
                        it.animateProgress(
                            percentage,
                            150L
                        )
                    }
                } else {
                    // The task's own currentPage and pageCount are passed here, not this
                    // callback's arguments.
                    listener?.onProgressChanged(currentPage, pageCount)
                }
            }

        }
    }

    override fun onReset() {
        task.context.launch(Dispatchers.Main) {
            task.apply {
                loader?.dismiss()
                runWhenResumed({
                    task.interact.openHomeFolderWithSmartAd()
                }, context.lifecycle)
            }
        }
    }

    override fun onImageChanged(document: AiDocument?, flag: Boolean) {
        // Both flags are set before dispatching, so they change in both modes.
        AppConfig.get().hasNewImport = true
        AppConfig.get().needRefresh = true

        task.context.launch(Dispatchers.Main) {
            task.apply {
                if (isPreview) {
                    loader?.animateProgress(
                        100,
                        150L
                    )
                    runWhenResumed({
                        task.interact.openHomeFolderWithSmartAd()
                    }, context.lifecycle)
                } else {
                    listener?.onImageChanged(result, showResult)
                }
            }

        }
    }

    override fun onTypeSelected(total: Int) {
        task.context.launch(Dispatchers.Main) {
            task.apply {
                if (isPreview) {
                    loader = ConvertProgressDialog(context)
                    loader?.setUpDialog()
                    // The dialog starts at the first page's share: with total 4 it shows 25.
                    val percentage = ((1.0f / total) * 100f).toInt()
                    loader?.animateProgress(
                        percentage,
                        150L
                    )

                    loader?.show()
                } else {
                    listener?.onTypeSelected(total)
                }
            }
        }
    }
}
