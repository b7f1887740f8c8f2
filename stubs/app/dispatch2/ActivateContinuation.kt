// A stand-in for Firebase Remote Config's activation step (under the name the app's dispatcher gives
// it), because Remote Config is not part of this build: with nothing fetched there is nothing to
// activate.
package app.dispatch2

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.remoteconfig.internal.b

/**
 * Makes the fetched configs the active ones once both cache reads finished: true when a fetched
 * set was activated, false when none was fetched or it is already the active one.
 */
class ActivateContinuation(
    private val manager: RemoteConfigClient,
    private val fetchedTask: Task<b?>,
    private val activatedTask: Task<b?>
) : Continuation<List<Task<*>>, Task<Any?>> {
    override fun then(task: Task<List<Task<*>>>): Task<Any?> {
        val fetched = if (fetchedTask.isSuccessful) fetchedTask.result else null
        if (fetched == null) return Tasks.forResult(false)
        val activated = if (activatedTask.isSuccessful) activatedTask.result else null
        if (activated === fetched) return Tasks.forResult(false)
        val cache = manager.activatedConfigsCache
        synchronized(cache) {
            cache.storage.container = fetched
            cache.cachedTask = Tasks.forResult(fetched)
        }
        return Tasks.forResult(true)
    }
}
