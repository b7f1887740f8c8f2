/*
 * Receives progress percentages, each with a delay value, plus the final success or failure from
 * the loader.
 */
package dynamicfeature

interface LoaderCallback{

    fun showProgress(progress: Int, delay: Long)
    fun onDownloadFailed(loadFailedResult: DownloadState.DownloadFailed)
    fun onSuccess()
}
