/*
 * Maps the finished fetch task onto a resume of the loader's coroutine. A failed task resumes
 * Failed(7) when its exception message contains "-6", and Failed(0) otherwise, including when
 * there is no exception. A successful task whose state map is null or empty resumes Failed(0).
 */
package dynamicfeature

import app.pack.AssetPackStatesBase
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.assetpacks.AssetPackState
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** OnCompleteListener for the Play Core fetch() call. */
internal class LoadResultListener<T>(
    private val packName: String,
    private val callback: CancellableContinuation<DownloadFeatureState>
): OnCompleteListener<T>
{
    @Suppress("TooGenericExceptionCaught")
    override fun onComplete(task: Task<T>) {
        try {
            if (task.isSuccessful) {
                val taskResult: Any? = task.result
                // Throws ClassCastException when the result is not an AssetPackStatesBase; the
                // catch below turns that into Failed(0).
                val untypedMap = (taskResult as AssetPackStatesBase).packStates()

                // Pack states keyed by pack name.
                val packStateMap: Map<String, AssetPackState>? = untypedMap

                // Check if taskResult has valid pack name
                if (packStateMap != null && packStateMap.isNotEmpty()) {
                    packStateMap[packName]
                } else {
                    callback.resume(DownloadFeatureState.Failed(0))
                }
            } else {
                val exc = task.exception
                val errorCode =
                    if (exc != null && exc.message?.contains("-6") == true) 7
                    else 0
                callback.resume(DownloadFeatureState.Failed(errorCode))
            }
        }
        catch (e: Exception) {
            // Any exception raised while reading the task result ends as Failed(0).
            callback.resume(DownloadFeatureState.Failed(0))
        }
    }
}
