// A stand-in for the Facebook SDK's gatekeeper store (its obfuscated name in the app's build),
// because the SDK is not part of this build: no gatekeepers are ever fetched, so none are stored.
package com.facebook.internal

import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/** The app's gatekeepers (server-side feature switches) as fetched for an app id. */
class g_2 {
    companion object {
        private val byApp = HashMap<String, JSONObject>()

        /** True while a fetch is under way. */
        @JvmField val b = AtomicBoolean(false)

        /** When the gatekeepers were last stored, in ms. */
        @JvmField var e: Long = 0L

        /** Fetches the gatekeepers: none, as nothing is asked of a server here. */
        @JvmStatic fun a(): JSONObject = JSONObject()

        /** Stores the fetched gatekeepers of [applicationId]. */
        @JvmStatic fun d(applicationId: String, gateKeepers: JSONObject): JSONObject {
            synchronized(byApp) { byApp[applicationId] = gateKeepers }
            return gateKeepers
        }

        /** Tells the callbacks waiting for the gatekeepers that the fetch is over; none wait here. */
        @JvmStatic fun e() {}
    }
}
