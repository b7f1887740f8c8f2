// A stand-in for an obfuscated protocol-buffer helper inside Play Billing, because that class is in
// no served jar: it gives the encoded size of a number.
package com.google.android.gms.internal.play_billing

class zzby {
    companion object {
        /** The number of bytes [value] takes as an unsigned base-128 varint (1 to 5). */
        @JvmStatic
        fun zzw(value: Int): Int = com.google.android.gms.internal.ads.zzgym.zzD(value)
    }
}
