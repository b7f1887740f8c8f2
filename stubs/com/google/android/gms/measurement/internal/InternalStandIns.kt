// A stand-in for internal classes of Google Analytics for Firebase (app measurement; their
// obfuscated names in the app's build), because that SDK is not part of this build: the steps the
// app's shared dispatchers call do nothing, as no measurement runs here.
package com.google.android.gms.measurement.internal

/**
 * A conditional user property to fire: [a] the app it belongs to, [c] the property's value, whose
 * [Value.f] gives the name of the event that triggers it (none here).
 */
open class zzae {
    @JvmField var a: String? = null
    @JvmField val c = Value()

    class Value {
        fun f(): String? = null
    }
}

/** An SDK step holder; its steps do nothing here. */
open class zzav(@JvmField val a: Int = 0, @JvmField val b: String = "") {
    companion object {
        @JvmStatic fun b(vararg args: Any?) {}

        /** The DMA consent settings stored as [value] ("<source rank>;..."); rank 0 when none is stored. */
        @JvmStatic fun b(value: String?): zzav =
            zzav(value?.substringBefore(';')?.toIntOrNull() ?: 0, value ?: "")
    }
}

/** The SDK's remote service; a call ([w0]) does nothing, as no service runs. */
open class zzfl {
    open fun w0(data: zzo) {}

    /** The app instance id of the app [data]; none, as no service runs. */
    open fun l0(data: zzo): String? = null
}

/** The measurement service; [zzj] gives its log channels. */
open class zzgt {
    private val log = Channels()
    open fun zzj(): Channels = log

    /** The measurement log: one channel per level and kind. */
    class Channels {
        @JvmField val g = Channel(android.util.Log.ERROR)
        @JvmField val h = Channel(android.util.Log.ERROR)
        @JvmField val i = Channel(android.util.Log.ERROR)
        @JvmField val j = Channel(android.util.Log.WARN)
        @JvmField val k = Channel(android.util.Log.WARN)
        @JvmField val l = Channel(android.util.Log.WARN)
        @JvmField val m = Channel(android.util.Log.INFO)
        @JvmField val n = Channel(android.util.Log.DEBUG)
        @JvmField val o = Channel(android.util.Log.VERBOSE)
    }

    /** One log channel writing at [priority] to the system log. */
    class Channel(private val priority: Int) {
        fun a(first: Any?, message: String?, second: Any?) = write("$message $first $second")
        fun b(message: String?) = write(message.toString())
        fun c(message: String?, arg: Any?) = write("$message $arg")
        fun d(message: String?, a1: Any?, a2: Any?, a3: Any?) = write("$message $a1 $a2 $a3")
        private fun write(text: String) {
            android.util.Log.println(priority, "FA", text)
        }
    }
}

/**
 * An SDK step holder; its steps do nothing here. The parts (context [a], settings [f], preferences
 * [h], logger [i], worker [j], utilities [l], clock [n]) are set by whoever builds it.
 */
open class zzhj {
    lateinit var a: android.content.Context
    lateinit var f: zzab
    lateinit var h: d6.y_2
    lateinit var i: zzfw
    lateinit var j: zzhc
    lateinit var l: zznp
    lateinit var n: com.google.android.gms.common.util.Clock

    /** The event logger; [Events.U] drops every event, as nothing is measured. */
    lateinit var p: Events

    private val serviceClient = zzkx()

    /** The measurement service client. */
    fun m(): zzkx = serviceClient

    class Events {
        fun U(origin: String?, name: String?, params: android.os.Bundle?) {}
    }

    /** The service's flags; [Flags.A] tells whether a flag is on: none is, as no config is read. */
    @JvmField val g = Flags()

    /** The app's identity as the service knows it; [Identity.w] is its app id, the package name. */
    fun j(): Identity = Identity(a.packageName)

    class Flags {
        fun A(appId: String?, flag: Any?): Boolean = false
    }

    class Identity(private val appId: String) {
        fun w(): String = appId
    }

    companion object {
        @JvmStatic fun b(vararg args: Any?) {}
        @JvmStatic fun c(vararg args: Any?) {}
        @JvmStatic fun d(vararg args: Any?) {}
    }
}

/** The SDK's service handler: the upload client ([a]) it hands work to. */
open class zzhn {
    @JvmField var a: zznc = zznc()
}

/** An SDK object the app only passes around. */
open class zzkp

/** An SDK step holder; its steps do nothing here. */
open class zzkq {
    companion object {
        /** [name]'s entry in [to] at its place in [from]; null when [from] does not hold it. */
        @JvmStatic fun a(name: String?, from: Array<String>, to: Array<String>): String? {
            val i = from.indexOf(name)
            return if (i in to.indices) to[i] else null
        }
    }
}

/** The SDK's event-name tables ([a] the names, [c] their other form); none are known here, so names map to nothing. */
object zziq {
    @JvmField val a: Array<String> = arrayOf()
    @JvmField val c: Array<String> = arrayOf()
}

/**
 * The SDK's service connection: [e] is the bound service, never bound here; [H] records a send;
 * [b] the SDK object it belongs to; [p] checks the worker thread and [B] drops the connection's
 * timers, which do nothing here.
 */
open class zzkx : zzgt() {
    @JvmField var e: zzfl? = null
    @JvmField var b: Any? = null
    private val utilities = zznp()
    open fun H() {}
    open fun p() {}
    open fun B() {}

    /** Checks that the client is set up; it always is. */
    open fun t() {}

    /** Whether the service is bound, which it never is here. */
    open fun F(): Boolean = false

    /** The measurement utilities ([zznp.u0] is the service's version). */
    open fun o(): zznp = utilities

    /** Sends whether DMA consent applies; nothing is sent, as no service runs. */
    open fun A(enabled: Boolean) {}

    /** Sends the consent update [update]; nothing is sent, as no service runs. */
    open fun y(update: zzkz) {}

    private val stored = Stored()
    private val identity = Identity()

    /** The stored settings: consent ([Stored.A]) and the app instance id ([Stored.i]). */
    open fun n(): Stored = stored

    /** The app's identity, which keeps the app instance id ([Identity.T]). */
    open fun q(): Identity = identity

    class Stored {
        @JvmField val i = Value()
        fun A(): zzin = zzin
    }

    /** A stored value; [b] sets it. */
    class Value {
        var value: String? = null
        fun b(value: String?) {
            this.value = value
        }
    }

    class Identity {
        var appInstanceId: String? = null
        fun T(id: String?) {
            appInstanceId = id
        }
    }
}

/** A consent update for the service client [a]. */
open class zzkz {
    @JvmField var a: zzkx? = null
}

/** The SDK's disconnect step for the service connection [c]; nothing in the app creates it. */
open class zzlw {
    @JvmField var c: zzkx = zzkx()
}

/** An SDK object the app only passes around. */
open class zzmu

/** A user property: [b] its name; [f] its value, none here. */
open class zzno {
    @JvmField var b: String? = null
    open fun f(): Any? = null
}

/** An app's measurement metadata; [a] is its app id. */
open class zzo {
    @JvmField var a: String? = null
}

/**
 * The campaign-referrer step: [a] the service it runs in; [b] whether the service runs (it does
 * not here, so the step does nothing) and [c] whether a new campaign came in.
 */
open class zzr {
    @JvmField var a: zzhj = zzhj()
    fun b(): Boolean = false
    fun c(): Boolean = false
}

/** A consent setting's state; UNINITIALIZED until a value is read. */
enum class zzim { UNINITIALIZED, DENIED, GRANTED }

/** Reads a consent state from its one-character code, the first letter of the state's name. */
object zzin {
    @JvmStatic
    fun b(code: Char): zzim =
        zzim.values().firstOrNull { it.name[0] == code.uppercaseChar() } ?: zzim.UNINITIALIZED

    /** Whether a consent from [candidate] may replace one from [current]: a source of the same or a higher rank may. */
    @JvmStatic
    fun h(candidate: Int, current: Int): Boolean = candidate >= current

    /** Whether consent for [kind] is granted; none is, as no consent is read here. */
    fun i(kind: zza): Boolean = false

    /** The kinds of storage a consent covers. */
    enum class zza { AD_STORAGE, ANALYTICS_STORAGE }
}
