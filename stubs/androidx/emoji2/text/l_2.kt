// A stand-in for emoji2's font-request metadata loader (its obfuscated name in the app's build,
// not public in the served library): it fetches the emoji font through FontsContractCompat.
package androidx.emoji2.text

import android.content.Context
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat

/** Holder of the loader class. */
class l_2 {
    /** Loads the emoji metadata from the font that [request] names; [h] is told the result. */
    class b(@JvmField val a: Context, private val request: FontRequest) {
        /** Lock that guards [h]. */
        @JvmField val d = Any()

        /** The callback waiting for the metadata, null once done or cancelled. */
        @JvmField var h: EmojiCompat.MetadataRepoLoaderCallback? = null

        /** Fetches the font; fails when the provider finds none. */
        fun d(): FontsContractCompat.FontInfo {
            val result = FontsContractCompat.fetchFonts(a, null, request)
            if (result.statusCode != FontsContractCompat.FontFamilyResult.STATUS_OK) {
                throw RuntimeException("fetchFonts failed (" + result.statusCode + ")")
            }
            return result.fonts.firstOrNull() ?: throw RuntimeException("fetchFonts failed (empty result)")
        }

        /** Ends the load: the callback is dropped. */
        fun b() {
            synchronized(d) { h = null }
        }
    }
}
