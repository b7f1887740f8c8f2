// A stand-in for Firebase Crashlytics' report controller and its send step (their obfuscated names
// in the app's build), because Crashlytics is not part of this build: no crash report is kept, so
// sending or dropping the kept reports finds none.
package app.model

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** The crash-report controller; [backgroundWorker] runs its steps one at a time. */
class ModelStore {
    @JvmField val backgroundWorker = Worker()

    /** Runs each submitted step on one thread, in order; a step's task becomes the answer. */
    class Worker {
        private val executor = Executors.newSingleThreadExecutor()

        fun submitTask(step: Callable<Task<Any?>>): Task<Any?> =
            Tasks.call(executor, step).continueWithTask(executor) { it.result }
    }
}

/**
 * Step [kind] 0: send the kept reports when [enabled] is true, else drop them; none are kept here.
 * [owner] is the continuation that asked for it.
 */
class ModelTask(val kind: Int, val owner: Any?, val enabled: Boolean?) : Callable<Task<Any?>> {
    override fun call(): Task<Any?> = Tasks.forResult(null)
}
