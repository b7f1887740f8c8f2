/*
 * Three phases that a Processing TaskState can carry; each toString returns a short label, such as
 * Uploading, in place of the object name.
 */
package app.ocr2

internal sealed class UploadPhase {
    data object RequestPhase : UploadPhase() {
        override fun toString(): String {
            return "Request"
        }
    }
    data object UploadingPhase : UploadPhase() {
        override fun toString(): String {
            return "Uploading"
        }
    }
    data object ProcessingPhase : UploadPhase() {
        override fun toString(): String {
            return "Processing"
        }
    }
}
