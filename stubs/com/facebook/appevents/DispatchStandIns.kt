// Stand-ins for more internal classes of the Facebook SDK's app events (their obfuscated names in
// the app's build), because the SDK is not part of this build: no event is recorded, and the SDK
// has no context, so steps that need one fail as on a device where the SDK was never initialized.
package com.facebook.appevents

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.facebook.FacebookSdk
import java.util.concurrent.atomic.AtomicBoolean

/** The app-event session stage; its class keys the crash guard. */
class g_2

/** Persists the app-event registry of a session. */
class h_2 {
    companion object {
        /** Would persist [registry] for [session]; nothing is kept here. */
        @JvmStatic
        fun a(registry: a_2?, session: v_2?) {}
    }
}

/** The SDK's event logger for one context and application id. */
class k_2(private val context: Context, private val applicationId: String?) {
    /** Would log [eventName] with [params]; nothing is recorded here. */
    fun d(params: Bundle?, eventName: String?) {}

    /** Would log a purchase of [amount] in [currency]; nothing is recorded here. */
    fun i(amount: java.math.BigDecimal?, currency: java.util.Currency?, params: Bundle?, implicit: Boolean, operationalParams: Any?) {}

    object a_2 {
        /** The install referrer the SDK keeps: none here. */
        @JvmStatic
        fun e(): String? = null
    }
}

/** The SDK's anonymous app id. */
class i_2 {
    companion object {
        /** None here, as the SDK never ran. */
        @JvmStatic
        fun a(context: Context): String? = null
    }
}

/** The SDK's store of user data for matching events. */
class w_2 {
    /** Loads the store from the SDK's preferences. */
    class Loader {
        fun b() {
            c = FacebookSdk.getApplicationContext()
                .getSharedPreferences("com.facebook.appevents.UserDataStore", Context.MODE_PRIVATE)
            d.set(true)
        }
    }

    companion object {
        @JvmField
        val d = AtomicBoolean(false)

        @JvmField
        val a = Loader()

        lateinit var c: SharedPreferences
    }
}
