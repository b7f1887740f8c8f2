package net

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * The state of the device's network.
 */
object NetworkUtils {
    /** Whether the active network can reach the internet. */
    @JvmStatic
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
