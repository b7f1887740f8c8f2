/*
 * Names the ways a transfer can fail, each as one object that TransferState.Failed wraps. Every
 * object has a fixed toString label, equals by type and a constant hash code, so Failed(Canceled)
 * equals any other Failed(Canceled), which TransferTask.isInitial relies on.
 */
package app.ai.filter

/**
 * Transfer error representations
 */
sealed class TransferError {

    /**
     * Each subtype is a single shared object, so a cause set here is visible through every
     * reference to that error until it is overwritten.
     */
    var cause: Throwable? = null

    /**
     * Task was canceled
     */
    object Canceled : TransferError() {
        override fun toString(): String = "Canceled"
        override fun equals(other: Any?): Boolean = this === other || other is Canceled
        /**
         * The constant hash codes stay consistent with equals because each type has exactly one
         * instance.
         */
        override fun hashCode(): Int = -1283582799
    }

    /**
     * Failed to get upload URL
     */
    object UploadUrlFailed : TransferError() {
        /**
         * The label differs from the object name, so code matching toString output must use
         * "GetUploadUrlFailed".
         */
        override fun toString(): String = "GetUploadUrlFailed"
        override fun equals(other: Any?): Boolean = this === other || other is UploadUrlFailed
        override fun hashCode(): Int = 1829018989
    }

    /**
     * Failed to send process request
     */
    object RequestProcessFailed : TransferError() {
        override fun toString(): String = "RequestProcessFailed"
        override fun equals(other: Any?): Boolean = this === other || other is RequestProcessFailed
        override fun hashCode(): Int = 996219221
    }

    /**
     * Failed to upload file
     */
    object UploadFailed : TransferError() {
        override fun toString(): String = "UploadFailed"
        override fun equals(other: Any?): Boolean = this === other || other is UploadFailed
        override fun hashCode(): Int = -1157427786
    }

    /**
     * Failed to download
     */
    object DownloadFailed : TransferError() {
        override fun toString(): String = "DownloadFailed"
        override fun equals(other: Any?): Boolean = this === other || other is DownloadFailed
        override fun hashCode(): Int = 221176061
    }

    /**
     * Querying the download timed out
     */
    object DownloadTimedOut : TransferError() {
        /**
         * As above, the label "QueryDownloadTimeOut" differs from the object name.
         */
        override fun toString(): String = "QueryDownloadTimeOut"
        override fun equals(other: Any?): Boolean = this === other || other is DownloadTimedOut
        override fun hashCode(): Int = 361209289
    }

    /**
     * Unknown error
     */
    object UnknownError : TransferError() {
        override fun toString(): String = "UnknownError"
        override fun equals(other: Any?): Boolean = this === other || other is UnknownError
        override fun hashCode(): Int = -422701066
    }
}
