package tasks

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The coroutine dispatchers the task helpers start their work on. */
object DispatcherHolder {
    /** For blocking file and network work. */
    @JvmStatic
    val io: CoroutineDispatcher
        get() = Dispatchers.IO
}
