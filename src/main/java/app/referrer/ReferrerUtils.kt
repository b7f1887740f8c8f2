/*
 * Builds attribution JSON objects and sends them through AppBridge under key, either at once or
 * after a delay on the main looper. It also offers a suspending fetch of app link data, which
 * hands an AppLinkCallback to a task run on com.facebook.e_2.c() and resumes with null if that
 * setup throws. The companion writes values straight into DeviceInfoUtil.infoMap.
 */
package app.referrer

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.bridge2.AppBridge
import com.facebook.internal.q_2
import com.facebook.internal.r_2
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONArray
import org.json.JSONObject
import app.logging.Logger2

class ReferrerUtils {

    /**
     * Computed once per instance and passed as the first argument to every AppBridge.sendEvent
     * call in this package.
     */
    val key: String = Logger2.decode("", "")

    suspend fun fetchAppLinkData(
        context: Context
    ): String? {
        // The coroutine stays suspended until AppLinkCallback or the catch below resumes it.
        return suspendCancellableCoroutine<String?> { continuation ->
            try {
                // A failure in these two steps is only printed, and the fetch below is still
                // tried.
                com.facebook.e_2.k()
                com.facebook.e_2.q = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val callback = AppLinkCallback(continuation)
                // Loads the SDK helper classes before the fetch.
                r_2.a
                q_2.a
                val applicationId = com.facebook.e_2.b()
                val applicationContext = context.applicationContext
                com.facebook.e_2.c().execute(
                    com.facebook.applinks.a_2(
                        applicationContext, applicationId, callback
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // Resuming with null here keeps the caller from waiting when the fetch could not
                // be started.
                continuation.resumeWith(Result.success(null))
            }
        }
    }

    fun sendAttribution(
        event: Int,
        data: String,
        time: Int,
        delay: Long = 2500
    ) {
        // Event 0 is dropped without sending anything.
        if (event != 0) {
            // A delay of zero or less sends on the calling thread. Otherwise a ReferrerPostTask is
            // posted, so with the default 2500 the send runs 2.5 seconds later on the main thread.
            if (delay <= 0) {
                val array = JSONArray()
                AppBridge.sendEvent(
                    key,
                    array.put(buildAttribution(event, time, data, null)).toString()
                )
            } else {
                Handler(Looper.getMainLooper()).postDelayed(
                    ReferrerPostTask(this, event, data, time, null),
                    delay
                )
            }
        }
    }

    fun buildAttribution(event: Int, number: Int, result: String, cause: String?)
    : JSONObject = JSONObject().apply {
        put(Logger2.decode("", ""), event)
        put(Logger2.decode("", ""), result)
        put(Logger2.decode("", ""), number)
        if (cause != null) {
            put(Logger2.decode("", ""), cause)
        }
    }


    companion object {
        /** Puts an attribution [value] into the device details the Flutter side reads, under [name]. */
        @JvmStatic
        fun update(name: String, value: String) {
            // Overwrites any earlier value stored under the same name.
            DeviceInfoUtil.infoMap[name] = value
        }
    }
}
