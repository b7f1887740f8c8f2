/*
 * Leaves the OCR screen according to activity.ocrMode, first saving or handing off the edited
 * result. Mode 2 shows a loading dialog, runs loadEditResult on the IO dispatcher for the content
 * id in extra "c", then dismisses it, sets result code 313 and finishes. Modes 4 and 5 write the
 * current file through FileDataRepo and finish, and mode 4 also refreshes the app config. Mode 1
 * shows the loading dialog and starts CacheCreationLauncher; other modes just finish. Only
 * loadEditResult is moved off the caller's dispatcher, so the dialog and activity calls run
 * wherever the coroutine was started.
 */
package ocr

import app.ai.AppConfig
import app.dialog.TransparentDialog
import app.dispatch6.DispatchTask
import app.enums.DocumentType
import app.filedata.FileDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logic.cache.CacheCreationLauncher
import logic.cache.loadEditResult
import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity

class SaveEditResultJob(private val activity: OCRActivity) {

    suspend fun saveEditResultAndExit() {
        val mode = activity.ocrMode

        when (mode) {

            // Mode 2: process the content passed as extra "c" in the background, then return result 313
            2 -> {
                // The loading dialog is created once and reused; show() runs every time so a
                // dismissed dialog reappears.
                if (activity.loadingDialog == null) {
                    activity.loadingDialog = TransparentDialog.TransparentLauncher.show(activity)
                }
                activity.loadingDialog?.show()

                // A missing extra gives 0L, which is passed on unchanged.
                val contentId = activity.intent.getLongExtra("c", 0L)
                withContext(Dispatchers.IO) {
                    loadEditResult(activity, contentId)
                }
                // If loadEditResult throws, the exception skips the dismiss, setResult and finish
                // below.
                activity.loadingDialog?.dismiss()

                activity.setResult(313)
                activity.finish()
            }

            // Mode 4: save the current file, refresh the config, then exit
            4 -> {
                val aiFile = activity.currentAiFile
                if (aiFile != null) {
                    // This write runs on the caller's dispatcher, not on IO.
                    FileDataRepo.instanceProvider.getInstance(activity).updateAiFile(aiFile)
                }
                AppConfig.instance.getConfig().refresh()
                activity.finish()
            }

            // Mode 5: save the current file then exit
            5 -> {
                val aiFile = activity.currentAiFile
                if (aiFile != null) {
                    FileDataRepo.instanceProvider.getInstance(activity).updateAiFile(aiFile)
                }
                activity.finish()
            }

            // Mode 1: create a new OCR document from the file passed as extra "b"
            1 -> {
                if (activity.loadingDialog == null) {
                    activity.loadingDialog = TransparentDialog.TransparentLauncher.show(activity)
                }
                activity.loadingDialog?.show()

                // A missing extra "b" gives 0L.
                val aiFileNo = activity.intent.getLongExtra("b", 0L)
                // Unlike the other branches, this one neither dismisses the loading dialog nor
                // finishes the activity itself.
                CacheCreationLauncher.launch(
                    activity,
                    aiFileNo,
                    DocumentType.TYPE_CREATE_NEW_OCR,
                    activity.needsNewDoc(),
                    DispatchTask(activity, 19)
                )
            }

            else -> {
                activity.finish()
            }
        }
    }
}
