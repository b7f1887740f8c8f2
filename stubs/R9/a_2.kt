// A stand-in for ML Kit's recognized Text (R9.a_2), because ML Kit is not served here: a is the
// list of text blocks, b the whole text; each block (e_2) has its language code b ("und" when
// unknown) and its text.
package R9

class a_2(@JvmField val a: List<e_2>, @JvmField val b: String) {
    class e_2(@JvmField val b: String, @JvmField val text: String)

    companion object {
        /** The result of a recognition's internal answer. */
        @JvmStatic
        fun b(result: com.google.android.gms.internal.mlkit_vision_text_common.zzpe): a_2 = a_2(result.zza(), result.zzb())
    }
}
