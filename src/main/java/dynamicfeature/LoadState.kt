/*
 * Shared load status kept by CallbackInvokeCoroutine; Loading blocks a second loadDynamicFeature
 * call.
 */
package dynamicfeature

sealed class LoadState{
    data object Loading: LoadState()

    data object Success: LoadState()

    data class Failed(val loadFailedResult: DownloadState.DownloadFailed):
        LoadState()
}
