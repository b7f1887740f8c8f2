// A stand-in for a JSON helper of the myTarget ad SDK (renamed into the app), because the ad SDK
// is not rebuilt here.
package app.adcontext

import org.json.JSONObject

/** Puts a text value into a JSON object only when it has one. */
object JsonHelper {
    @JvmStatic
    fun putOptional(json: JSONObject, key: String, value: String?) {
        if (!value.isNullOrEmpty()) json.put(key, value)
    }
}
