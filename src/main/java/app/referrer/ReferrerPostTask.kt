/*
 * When run, sends the owner's attribution for these fields as a one-element JSON array through
 * AppBridge under the owner's key.
 */
package app.referrer

import app.bridge2.AppBridge
import org.json.JSONArray

class ReferrerPostTask(
    val owner: ReferrerUtils,
    val event: Int,
    val result: String,
    val time: Int,
    val cause: String?
) : Runnable {
    override fun run() {
        val array = JSONArray()
        AppBridge.sendEvent(
            owner.key,
            array.put(owner.buildAttribution(event, time, result, cause)).toString()
        )
    }
}
