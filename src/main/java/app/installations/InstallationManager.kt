package app.installations

import android.content.Context
import android.util.Log
import app.installations.store.InstallationStore
import java.util.concurrent.CopyOnWriteArrayList

/**
 * This app installation's id and auth token. Registering and fetching a token need the
 * installations server, which this build has no access to, so both fail with
 * [InstallationException]; the listeners are told.
 */
class InstallationManager(context: Context) {
    @JvmField
    val appInstance = AppInstance(context.applicationContext)

    @JvmField
    val store = InstallationStore(context)

    @JvmField
    val tokenChecker = TokenChecker { it.authToken == null }

    private val listeners = CopyOnWriteArrayList<Listener>()

    @Volatile
    var cachedId: String? = null
        private set

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun register(entry: InstallationStore.Entry): InstallationStore.Entry =
        throw InstallationException("No installations server: ${entry.installationId} is not registered")

    fun fetchAuthToken(entry: InstallationStore.Entry): InstallationStore.Entry =
        throw InstallationException("No installations server: no token for ${entry.installationId}")

    fun persist(entry: InstallationStore.Entry) = store.write(entry)

    fun notifyChanged(old: InstallationStore.Entry, new: InstallationStore.Entry) {
        if (old.installationId != new.installationId) Log.i("Installations", "id changed")
    }

    fun updateCachedId(id: String?) {
        cachedId = id
    }

    fun onError(e: Exception) {
        for (listener in listeners) listener.onError(e)
    }

    fun onStateReached(entry: InstallationStore.Entry) {
        for (listener in listeners) listener.onStateReached(entry)
    }

    /** The app this installation belongs to. */
    class AppInstance(@JvmField val context: Context) {
        fun ensureActive() {}
    }

    /** Whether an entry's auth token must be fetched again. */
    fun interface TokenChecker {
        fun needsRefresh(entry: InstallationStore.Entry): Boolean
    }

    /** Told of errors and of the state an entry reached. */
    interface Listener {
        fun onError(e: Exception)

        fun onStateReached(entry: InstallationStore.Entry)
    }

    companion object {
        @JvmField
        val LOCK = Any()
    }
}
