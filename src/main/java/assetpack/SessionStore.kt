package assetpack

import android.util.Log
import inject.Provider
import java.util.concurrent.Executor

/**
 * The asset pack download sessions known to the app, by session id, with the service that runs
 * them and the packs in progress.
 */
class SessionStore(
    @JvmField val serviceProvider: Provider<AssetPackService>,
    private val executor: Executor,
) {
    @JvmField
    val sessions: MutableMap<Int, PackSession> = HashMap()

    /** The names of the packs being downloaded. */
    @JvmField
    val packManager: MutableSet<String> = HashSet()

    fun getSession(sessionId: Int): PackSession =
        sessions[sessionId] ?: throw PackException("Unknown session $sessionId")

    fun execute(task: Runnable) = executor.execute(task)

    /** Formats and logs the store's messages. */
    class Logger(private val tag: String) {
        fun log(format: String, vararg args: Any?) {
            Log.i(tag, String.format(format, *args))
        }
    }

    companion object {
        @JvmField
        val logger = Logger("AssetPackSessions")
    }
}
