/*
 * Lifecycle states for one OCR task; onResult acts only on Success and Failed.
 */
package app.ocr2

internal sealed class TaskState {
    data object Init : TaskState()
    data class Processing(val state: UploadPhase) : TaskState()
    data class Success(val result: String) : TaskState()
    data class Failed(val error: Throwable) : TaskState()
}
