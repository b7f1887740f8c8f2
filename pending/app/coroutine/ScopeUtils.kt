package app.coroutine

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Starts a screen's coroutine tasks in the screen's own scope. */
object ScopeUtils {

    /** The scope that ends with [owner]'s lifecycle. */
    fun scopeOf(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope

    /**
     * Runs [task] in [scope]. [defaults] is the default-arguments mask the callers pass along; the
     * task always starts at once on the scope's dispatcher.
     */
    fun launchTask(scope: CoroutineScope, task: suspend (CoroutineScope) -> Any?, defaults: Int): Job =
        scope.launch { task(this) }
}
