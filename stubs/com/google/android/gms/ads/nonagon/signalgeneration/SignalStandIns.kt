// A stand-in for internal classes of the Google Mobile Ads SDK's signal generation (their
// obfuscated names in the app's build), because that SDK is not part of this build: no webview is
// started and no signal event is sent.
package com.google.android.gms.ads.nonagon.signalgeneration

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/** The signal generator: whether its webview started ([C]) and how often it was tried ([D]). */
open class zzau {
    @JvmField val C = AtomicBoolean(false)
    @JvmField val D = AtomicInteger(0)

    /** Where its events would be reported. */
    @JvmField var k: Any? = null

    /** Tries to start the webview again; there is none here. */
    open fun D0() {}
}

/** Reports a signal generation event; nothing is reported here. */
object zzaa {
    @JvmStatic fun d(reporter: Any?, event: String, vararg params: android.util.Pair<*, *>) {}
}

/** The signals a started webview gives back; none are collected here. */
open class zzbk
