/*
 * Turns asset pack state updates into progress reports and, for terminal statuses, into a resume
 * of the loader's suspended coroutine. Updates for any other pack name are ignored. Progress is
 * stored in CallbackInvokeCoroutine before each showProgress call, which reads it back, so the
 * shared value and the callback stay in step.
 */
package dynamicfeature

import android.content.Context
import android.text.TextUtils
import app.pack.PackStateListener
import com.google.android.play.core.assetpacks.AssetPackState
import com.google.android.play.core.assetpacks.model.AssetPackStatus
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** PackStateListener for monitoring pack download updates. */
internal class StateUpdateListener(
    private val packName: String,
    private val loadCallback: LoaderCallback,
    private val context: Context,
    private val callback: CancellableContinuation<DownloadFeatureState>
): PackStateListener
{
    override fun onStateUpdate(state: Any) {
        // An update that is not an AssetPackState throws ClassCastException here.
        state as AssetPackState
        val status = state.status()
        if (TextUtils.equals(packName, state.name())) {
            when(status) {
                AssetPackStatus.PENDING -> {
                    // Moves progress up from the 5 that the loader set before fetching.
                    CallbackInvokeCoroutine.setLoaderProgress(10)
                    loadCallback.showProgress(
                        CallbackInvokeCoroutine.getLoaderProgress(),
                        1500
                    )
                }
                AssetPackStatus.DOWNLOADING -> {
                    try {
                        // Maps the download fraction onto 10 to 90; for example, 50 of 200 bytes
                        // gives 0.25*80+10 = 30.
                        val progress = state.bytesDownloaded().toFloat()/state.totalBytesToDownload()*
                                80 + 10
                        CallbackInvokeCoroutine.setLoaderProgress(progress.toInt())

                        loadCallback.showProgress(
                            CallbackInvokeCoroutine.getLoaderProgress(),
                            150
                        )

                    } catch (e: Exception) {
                    }
                }
                AssetPackStatus.TRANSFERRING -> {
                    // Transfer comes after the download, so 95 sits above the 90 that DOWNLOADING
                    // reaches.
                    CallbackInvokeCoroutine.setLoaderProgress(95)
                    loadCallback.showProgress(
                        CallbackInvokeCoroutine.getLoaderProgress(),
                        2000
                    )

                }
                AssetPackStatus.COMPLETED -> {
                    CallbackInvokeCoroutine.reset(context)
                    // Success also needs a non-empty model file path, read after the reset; an
                    // empty path resumes Failed(8), the same code the loader uses when the pack is
                    // missing.
                    if (CallbackInvokeCoroutine.getModelFilePathOnSDCard().isNotEmpty()) {
                        callback.resume(DownloadFeatureState.Success)
                    } else {
                        callback.resume(DownloadFeatureState.Failed(8))

                    }

                }
                AssetPackStatus.CANCELED -> {
                    // Code 6 is the same code the loader records for a cancelled coroutine on a
                    // first load.
                    callback.resume(DownloadFeatureState.Failed(6))
                }
                // Not terminal, so the coroutine keeps waiting for a later update.
                AssetPackStatus.WAITING_FOR_WIFI -> {
                    //Do Nothing
                }
                else -> {
                    // Other statuses, such as FAILED, pass their raw status value on as the error
                    // code.
                    callback.resume(DownloadFeatureState.Failed(status))
                }
            }
        }
    }
}
