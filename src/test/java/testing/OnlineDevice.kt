package testing

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.net.ServerAddress
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.AiStandInServer

/** The device of the server tests: its active network is Wi-Fi, as the app's online checks ask. */
object OnlineDevice {
    fun wifi(context: Context) {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** The app's AI server on this machine, with the app pointed at it and the device on Wi-Fi. */
    fun withServer(context: Context): AiStandInServer =
        AiStandInServer(0).start().also { ServerAddress.base = it.base(); wifi(context) }
}
