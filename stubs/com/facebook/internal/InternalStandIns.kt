// A stand-in for internal classes of the Facebook SDK (their obfuscated names in the app's build),
// because the SDK is not part of this build: the steps the app calls do nothing.
package com.facebook.internal

/**
 * An SDK object the app only passes around, or a step the app hands to a handler or executor with
 * its owner and a step number; as a step it does nothing, since the SDK is not here.
 */
open class f_2() : Runnable {
    var owner: Any? = null
    var step: Int = 0

    constructor(owner: Any?, step: Int) : this() {
        this.owner = owner
        this.step = step
    }

    override fun run() {}
}

/** The app's settings as the SDK fetches them; here there are none. */
open class h_2 {
    /** The restrictive-data rules (JSON text). */
    @JvmField val k: String? = null
}

/** An SDK helper the app loads before a deferred link fetch; loading it does nothing. */
class q_2 {
    companion object {
        @JvmField val a: Any = Any()

        /** The app's name as its label shows it. */
        @JvmStatic
        fun k(context: android.content.Context): String =
            context.applicationInfo.loadLabel(context.packageManager).toString()

        /** The entries of [json] as text keys and values. */
        @JvmStatic
        fun g(json: org.json.JSONObject): HashMap<String?, String?> {
            val map = HashMap<String?, String?>()
            for (key in json.keys()) {
                map[key] = json.optString(key)
            }
            return map
        }

        /** The strings of [array], in order. */
        @JvmStatic
        fun e(array: org.json.JSONArray): ArrayList<String> {
            val list = ArrayList<String>(array.length())
            for (i in 0 until array.length()) list.add(array.getString(i))
            return list
        }
    }
}

/** An SDK helper the app loads before a deferred link fetch; loading it does nothing. */
class r_2 {
    companion object {
        @JvmField val a: Any = Any()
    }
}
