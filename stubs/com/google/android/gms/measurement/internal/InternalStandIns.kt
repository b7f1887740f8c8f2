// A stand-in for internal classes of Google Analytics for Firebase (app measurement; their
// obfuscated names in the app's build), because that SDK is not part of this build: the steps the
// app's shared dispatchers call do nothing, as no measurement runs here.
package com.google.android.gms.measurement.internal

/** An SDK object the app only passes around. */
open class zzae

/** An SDK step holder; its steps do nothing here. */
open class zzav {
    companion object {
        @JvmStatic fun b(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class zzfl

/** An SDK object the app only passes around. */
open class zzgt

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

    companion object {
        @JvmStatic fun b(vararg args: Any?) {}
        @JvmStatic fun c(vararg args: Any?) {}
        @JvmStatic fun d(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class zzhn

/** An SDK object the app only passes around. */
open class zzkp

/** An SDK step holder; its steps do nothing here. */
open class zzkq {
    companion object {
        @JvmStatic fun a(vararg args: Any?) {}
    }
}

/** An SDK object the app only passes around. */
open class zzkx

/** An SDK object the app only passes around. */
open class zzkz

/** An SDK object the app only passes around. */
open class zzlw

/** An SDK object the app only passes around. */
open class zzmu

/** An SDK object the app only passes around. */
open class zzno

/** An SDK object the app only passes around. */
open class zzo

/** An SDK object the app only passes around. */
open class zzr

/** A consent setting's state; UNINITIALIZED until a value is read. */
enum class zzim { UNINITIALIZED, DENIED, GRANTED }

/** Reads a consent state from its one-character code, the first letter of the state's name. */
object zzin {
    @JvmStatic
    fun b(code: Char): zzim =
        zzim.values().firstOrNull { it.name[0] == code.uppercaseChar() } ?: zzim.UNINITIALIZED
}
