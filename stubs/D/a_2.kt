// A stand-in for a helper that the app's build outlined (R8 moves repeated call sequences into
// obfuscated static methods such as D.a_2.k): it appends a number and a text and returns the whole.
package D

object a_2 {
    @JvmStatic
    fun k(builder: StringBuilder, value: Long, text: String): String =
        builder.append(value).append(text).toString()
}
