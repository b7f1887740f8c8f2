/*
 * Carries the error code passed to onDownloadFailed and stored in LoadState.Failed.
 */
package dynamicfeature

sealed class DownloadState {
    data class DownloadFailed(val errorCode: Int) : DownloadState()
}
