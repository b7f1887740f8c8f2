package tracking

import android.content.Context

/** An address to resolve by calling it, and who wants the answer. */
class UrlResolveTask(@JvmField val url: String, @JvmField val listener: Listener?) {
    fun interface Listener {
        fun onResolved(resolvedUrl: String?)
    }

    /** The ad session an address is resolved for; it is told what failed. */
    interface Session {
        val errorReporter: ErrorReporter
    }

    /** Takes a failure by its kind, stage and code, with a message. */
    fun interface ErrorReporter {
        fun report(kind: Int, stage: Int, code: Int, message: String)
    }

    /** Who waits for the answer: the context, the session that asked, and the address. */
    class Request(@JvmField val context: Context, @JvmField val session: Session, @JvmField val url: String)

    /** The waiting request; cleared once it had its answer, so a repeat does nothing. */
    @JvmField
    var request: Request? = null
}
