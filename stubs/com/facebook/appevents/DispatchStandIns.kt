// Stand-ins for more internal classes of the Facebook SDK's app events (their obfuscated names in
// the app's build), because the SDK is not part of this build: no event is recorded, and the SDK
// has no context, so steps that need one fail as on a device where the SDK was never initialized.
package com.facebook.appevents

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.facebook.FacebookSdk
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The app-event queue; its class keys the crash guard. The SDK never runs, so [c] holds no event
 * state for any app and a flush ([d]) has nothing to send.
 */
class g_2 {
    /** The events waiting per app: none here, so [d] gives no state and [c] counts none. */
    class Events {
        fun d(app: a_2?): State? = null
        fun c(): Int = 0
    }

    /** The waiting events of one app. */
    class State {
        fun a(event: c_2?) {}
    }

    companion object {
        @JvmField val c = Events()

        /** How many waiting events start a flush at once. */
        @JvmField val b = 100

        @JvmField val d: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

        /** The pending timed flush, if one is scheduled. */
        @JvmField @Volatile var e: ScheduledFuture<*>? = null

        /** The timed flush: clears [e] and flushes. */
        @JvmField val f = Runnable {
            e = null
            d(o_2.TIMER)
        }

        /** Would send the waiting events; there are none here. */
        @JvmStatic fun d(reason: o_2) {}
    }
}

/** When the SDK sends its events: by itself, or only when the app asks. */
enum class j_2 { AUTO, EXPLICIT_ONLY }

/** Why a flush runs. */
enum class o_2 { TIMER, EVENT_THRESHOLD }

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
    /** Would log [eventName] with its value to sum and [params]; nothing is recorded here. */
    fun e(eventName: String?, valueToSum: Double, params: Bundle?) {}

    companion object {
        /** The logger's log tag. */
        @JvmField val c: String = "AppEventsLogger"
    }

    object a_2 {
        /** Told the install referrer once the referrer client has read it. */
        fun interface a {
            fun a(referrerUrl: String?)
        }

        /** The install referrer the SDK keeps: none here. */
        @JvmStatic
        fun e(): String? = null

        /** The flush behaviour: the SDK's default, automatic. */
        @JvmStatic
        fun d(): j_2 = j_2.AUTO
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
