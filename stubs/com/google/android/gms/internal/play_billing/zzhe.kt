// A stand-in for an internal message class of the Play Billing library, because that library's
// internals are not part of this build: a log record that zzc turns into the bytes to send.
package com.google.android.gms.internal.play_billing

/** A billing log record. */
abstract class zzhe {
    /** The record's bytes. */
    abstract fun zzc(): ByteArray
}
