package tasks

import assetpack.SessionStore

/**
 * Drops a finished asset pack session from the store.
 */
class FeedbackLogUploadTask(private val store: SessionStore, private val sessionId: Int) : Runnable {
    override fun run() {
        synchronized(store.sessions) { store.sessions.remove(sessionId) }
    }
}
