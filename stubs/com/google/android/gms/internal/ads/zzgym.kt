// A stand-in for an obfuscated protocol-buffer helper inside Google Mobile Ads, because that class is
// in no served jar: it gives the encoded size of a number.
package com.google.android.gms.internal.ads

class zzgym {
    companion object {
        /** The number of bytes [value] takes as an unsigned base-128 varint (1 to 5). */
        @JvmStatic
        fun zzD(value: Int): Int = when {
            value and (0.inv() shl 7) == 0 -> 1
            value and (0.inv() shl 14) == 0 -> 2
            value and (0.inv() shl 21) == 0 -> 3
            value and (0.inv() shl 28) == 0 -> 4
            else -> 5
        }
    }
}
