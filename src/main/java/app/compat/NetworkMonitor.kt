package app.compat

import android.content.Context
import android.net.ConnectivityManager

/**
 * Watches the device's default network for a screen: [start] registers [callback] with the
 * connectivity service, [stop] unregisters it (a second stop, or one without start, does nothing).
 */
class NetworkMonitor(context: Context, private val callback: ConnectivityManager.NetworkCallback) {
    private val connectivity = context.applicationContext.getSystemService(ConnectivityManager::class.java)
    private var registered = false

    fun start() {
        if (registered || connectivity == null) return
        connectivity.registerDefaultNetworkCallback(callback)
        registered = true
    }

    fun stop() {
        if (!registered) return
        registered = false
        connectivity?.unregisterNetworkCallback(callback)
    }
}
