package app.capture.cut

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.logic.ca.CameraActivityLogic

/**
 * Finds the page corners of every picture taken that has none yet (run on IO after a shot).
 */
class ProcessImageTaskRunnable(private val logic: CameraActivityLogic) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        logic.detectMissingCropPoints()
    }
}

/**
 * A retake: the new picture's corners are found like any other page's, and the waiting sheet
 * goes once they are.
 */
class ProcessCameraTaskRunnable(private val logic: CameraActivityLogic) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        logic.detectMissingCropPoints()
        withContext(Dispatchers.Main) {
            if (logic.activity.isSheetShowing()) logic.activity.dismissSheet()
        }
    }
}

/**
 * Runs on the main thread once the pictures are saved: the waiting sheet goes.
 */
class BackgroundTaskRunnable(private val logic: CameraActivityLogic) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (logic.activity.isSheetShowing()) logic.activity.dismissSheet()
    }
}
