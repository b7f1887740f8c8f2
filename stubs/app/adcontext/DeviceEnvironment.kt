// A stand-in for the myTarget ad SDK's device environment (renamed into the app), because the ad
// SDK is not rebuilt here. The instance id is a random id kept in the app's preferences.
package app.adcontext

import android.content.Context
import java.util.UUID

/** The device facts the ad SDK reports; here only the per-install id. */
class DeviceEnvironment private constructor() {
    val idProvider = IdProvider()

    class IdProvider {
        fun getInstanceId(context: Context): String {
            val prefs = context.getSharedPreferences("ad_environment", Context.MODE_PRIVATE)
            return prefs.getString("instance_id", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("instance_id", it).apply() }
        }
    }

    companion object {
        @JvmField
        val instance = DeviceEnvironment()
    }
}
