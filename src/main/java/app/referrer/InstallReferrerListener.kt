package app.referrer

import android.content.Context
import app.logging.Logger2
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import config.AdConfigStore

/**
 * Reads the store's install referrer on a start with none cached: caches it (with its event type)
 * for later starts, hands it to [DeviceInfoUtil] and sends its attribution.
 */
class InstallReferrerListener(
    val client: InstallReferrerClient,
    val context: Context
) : InstallReferrerStateListener {
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        try {
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                val referrer = client.installReferrer.installReferrer ?: ""
                val event = AdConfigStore.eventTypeOf(referrer)
                ReferrerState.savedCode = event
                ReferrerState.referrer = referrer
                ReferrerState.editor(context)
                    .putInt(Logger2.decode("", ""), event)
                    .putString(Logger2.decode("", ""), referrer)
                    .apply()
                DeviceInfoUtil.putReferrer(referrer, ReferrerState.referrerExtra)
                ReferrerState.utils.value.sendAttribution(event, referrer, 0)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        client.endConnection()
    }

    override fun onInstallReferrerServiceDisconnected() {
    }
}
