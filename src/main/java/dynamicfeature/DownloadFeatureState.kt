/*
 * The outcome a pack fetch resumes the loader's suspended coroutine with.
 */
package dynamicfeature

sealed class DownloadFeatureState {
    data class Failed(val errorCode: Int) : DownloadFeatureState()
    data object Success : DownloadFeatureState()
}
