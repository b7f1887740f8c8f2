// A stand-in for Guava's map-capacity helper that the app's build bundled under an obfuscated name:
// the initial capacity a hash set or map needs to hold a given number of entries without growing.
package Eb

object v_2 {
    @JvmStatic
    fun H(expectedSize: Int): Int = when {
        expectedSize < 3 -> expectedSize + 1
        expectedSize < (1 shl 30) -> (expectedSize / 0.75f + 1.0f).toInt()
        else -> Int.MAX_VALUE
    }
}
