/*
 * Bridges a coroutine Deferred to a ListenableFuture: a completion handler on the deferred settles
 * the future's completer from the deferred's outcome.
 */
package futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi

/** This [Deferred] as a [ListenableFuture]: done, failed or cancelled as the deferred ends. */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> Deferred<T>.asListenableFuture(): ListenableFuture<T> =
    CallbackToFutureAdapter.getFuture { completer ->
        invokeOnCompletion { error ->
            when (error) {
                // A null cause means normal completion, so getCompleted returns the value.
                null -> completer.set(getCompleted())
                is CancellationException -> completer.setCancelled()
                else -> completer.setException(error)
            }
        }
        // Used as the future's debug tag.
        this
    }
