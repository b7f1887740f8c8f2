package app.crypto

import android.content.Context
import android.util.Base64

/**
 * Encodes the JSON that the app posts to its servers as the "data" form field, and decodes the
 * servers' reply bodies. The protocol's encoding is Base64 (standard alphabet, no line breaks)
 * of the UTF-8 text, both ways. encode/encrypt and decode/decrypt are the two names the callers
 * use for the same step.
 */
object ResponseDecoder {

    @JvmStatic
    fun encode(context: Context, inputStr: String): String =
        Base64.encodeToString(inputStr.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    /** Throws IllegalArgumentException when the body is not Base64; callers report it as a failed reply. */
    @JvmStatic
    fun decode(context: Context, inputStr: String): String =
        String(Base64.decode(inputStr.trim(), Base64.NO_WRAP), Charsets.UTF_8)

    @JvmStatic
    fun encrypt(context: Context, inputStr: String): String = encode(context, inputStr)

    @JvmStatic
    fun decrypt(context: Context, inputStr: String): String = decode(context, inputStr)
}
