/*
 * Drives a single asset pack load through the shared CallbackInvokeCoroutine state: a call made
 * while the state is Loading returns at once, otherwise it marks Loading, publishes a
 * CompletableDeferred and reports 5% progress. It then suspends until a fetch listener, or the
 * already-installed branch, resumes it with a DownloadFeatureState. Success is accepted only if
 * the pack manager still returns the pack. Each resumed outcome sets the final LoadState, tells
 * the LoaderCallback and completes the deferred with true or false. Pack listeners are cleared in
 * the finally block, on normal exit and on cancellation alike.
 */
package dynamicfeature

import android.content.Context
import app.pack.AdChoicesParser
import app.pack.AppUtils
import app.misc.MiscUtils
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

suspend fun loadDynamicFeature(
    loadCallback: LoaderCallback,
    context: Context,
    checkForValidModel: Boolean
){
    // Guards against overlapping loads of the shared state; a second call returns without any
    // callback.
    if (CallbackInvokeCoroutine.getState() == LoadState.Loading){
        return
    }
    // Kept so a cancelled load can restore the state it found; null means there was no earlier
    // load.
    val previousState = CallbackInvokeCoroutine.getState()
    CallbackInvokeCoroutine.setState(LoadState.Loading)
    val packCompleter = CompletableDeferred<Boolean?>()
    // Other code can await this deferred: it gets true on success and false on failure or
    // cancellation.
    CallbackInvokeCoroutine.setCompleter(packCompleter)
    CallbackInvokeCoroutine.setLoaderProgress(5)
    loadCallback.showProgress(
        CallbackInvokeCoroutine.getLoaderProgress(),
        1500
    )

    val downloadFeatureState = try {
        delay(200)
        suspendCancellableCoroutine<DownloadFeatureState> { callback ->

        val packName: String = CallbackInvokeCoroutine.currentPackName()
        val assetPackManager = AppUtils.getInstance(context)
        var packStates: AdChoicesParser? =
            assetPackManager.getPack(packName)

        // Drop the installed pack if its model file is missing
        if (checkForValidModel && packStates != null) {
            val file = File(
                packStates.installDir,
                CallbackInvokeCoroutine.getFileName()
            )
            if (!file.exists()) {
                assetPackManager.removePack(packName)
                packStates = null
            }
        }
        if (packStates == null) {
            val listener = StateUpdateListener(
                packName, loadCallback,
                context, callback
            )
            // Register the listener before the fetch call.
            assetPackManager.also {
                // Clearing first leaves this load's listener as the only one, so updates reach
                // only the current continuation.
                it.clearListeners()
                it.registerListener(listener)
            }
            assetPackManager.fetch(MiscUtils.singletonListOf(packName))
                .addOnCompleteListener(LoadResultListener(packName, callback))
                .addOnCanceledListener(CancelListener)
                .addOnFailureListener(FailureListener(callback))
            assetPackManager.getPackStates(MiscUtils.singletonListOf(packName))
            System.currentTimeMillis()
        } else {
            // The pack is already installed, and its model file exists when that is checked, so
            // the coroutine resumes with Success at once.
            CallbackInvokeCoroutine.reset(context).also {
                callback.resume(DownloadFeatureState.Success)
            }
        }
    }
    } catch (e: CancellationException) {
        // No earlier state (first load): a cancelled load counts as failed, status 6 (canceled).
        CallbackInvokeCoroutine.setState(previousState ?: LoadState.Failed(DownloadState.DownloadFailed(6)))
        // Waiters see false, and rethrowing keeps the cancellation propagating to the caller.
        packCompleter.complete(false)
        throw e
    } finally {
        // Runs on every exit path, including cancellation, and clears the listener registered
        // above.
        AppUtils.getInstance(context).clearListeners()
    }

    //Check for loading Success
    if(downloadFeatureState == DownloadFeatureState.Success) {
        val packName = CallbackInvokeCoroutine.currentPackName()
        // The listener reported completion, but success also needs the pack manager to return the
        // pack; otherwise code 8 is reported.
        if (AppUtils.getInstance(context).getPack(packName) != null) {
            CallbackInvokeCoroutine.reset(context).also {
                CallbackInvokeCoroutine.setState(LoadState.Success)
                loadCallback.onSuccess()
                packCompleter.complete(true)
            }
        } else {
            val downloadFailed = DownloadState.DownloadFailed(8)
            CallbackInvokeCoroutine.setState(
                LoadState.Failed(downloadFailed)
            )
            loadCallback.onDownloadFailed(downloadFailed)
            packCompleter.complete(false)
        }

    } else {
        (downloadFeatureState as DownloadFeatureState.Failed).errorCode.let {
            val downloadFailed = DownloadState.DownloadFailed(it)
            CallbackInvokeCoroutine.setState(
                LoadState.Failed(downloadFailed)
            )
            loadCallback.onDownloadFailed(downloadFailed)
            packCompleter.complete(false)
        }
    }
}
