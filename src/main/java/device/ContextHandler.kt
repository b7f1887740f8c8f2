package device

import android.content.Context

/** Does its work with a context. */
fun interface ContextHandler {
    fun handle(context: Context)
}
