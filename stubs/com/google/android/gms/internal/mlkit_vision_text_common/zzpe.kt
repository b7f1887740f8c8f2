// A stand-in for ML Kit text recognition's internal result (obfuscated, in no served jar): the
// recognized blocks (zza) and the whole text (zzb), from which R9.a_2.b builds the result.
package com.google.android.gms.internal.mlkit_vision_text_common

class zzpe(private val blocks: List<R9.a_2.e_2>, private val text: String) {
    fun zza(): List<R9.a_2.e_2> = blocks

    fun zzb(): String = text
}
