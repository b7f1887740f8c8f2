// A stand-in for Play Asset Delivery's pack manager and its component (their obfuscated names in
// the app's build), because the Play Store that delivers asset packs is not on this machine: no
// pack is installed from it, and a fetch answers with no pack state, as for a pack the store lacks.
package app.pack

import android.content.Context
import app.inject.Provider
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CopyOnWriteArrayList

/** Installs, looks up and removes the app's asset packs, and tells [PackStateListener]s of progress. */
class CallbackInvokeCoroutine(private val context: Context) {
    private val listeners = CopyOnWriteArrayList<PackStateListener>()

    /** The installed pack [name]: none, as no pack came from a store here. */
    fun getPack(name: String): AdChoicesParser? = null

    /** Removes the installed pack [name]; there is none to remove. */
    fun removePack(name: String): Task<Void?> = Tasks.forResult(null)

    fun registerListener(listener: PackStateListener) {
        listeners.add(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    /** Asks the store for [names]: it has none of them, so the states come back empty. */
    fun fetch(names: List<String>): Task<AssetPackStatesBase> = Tasks.forResult(noStates())

    /** Stops the downloads of [names]; none is running. */
    fun cancel(names: List<String>): AssetPackStatesBase = noStates()

    fun getPackStates(names: List<String>): Task<AssetPackStatesBase> = Tasks.forResult(noStates())

    private fun noStates(): AssetPackStatesBase = AssetPackStates(0L, HashMap<Any, Any>())
}

/** The asset-pack component of the process: one per application, built on first use. */
class PackComponentHolder private constructor(context: Context) {
    @JvmField
    val component: Provider<Context, CallbackInvokeCoroutine> = object : Provider<Context, CallbackInvokeCoroutine> {
        private val manager by lazy { CallbackInvokeCoroutine(context.applicationContext ?: context) }
        override fun create(): CallbackInvokeCoroutine = manager
    }

    companion object {
        @Volatile
        private var instance: PackComponentHolder? = null

        @JvmStatic
        @Synchronized
        fun of(context: Context): PackComponentHolder =
            instance ?: PackComponentHolder(context).also { instance = it }
    }
}
