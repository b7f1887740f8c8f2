// A stand-in for an internal interface of ML Kit text recognition, because its obfuscated
// internals are in no served jar: a function from one value to another.
package com.google.android.gms.internal.mlkit_vision_text_common

interface zzu {
    fun zza(o: Any?): Any?
}
