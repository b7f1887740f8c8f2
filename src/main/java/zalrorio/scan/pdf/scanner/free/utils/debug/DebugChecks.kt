package zalrorio.scan.pdf.scanner.free.utils.debug

import android.annotation.SuppressLint
import android.content.Context

/**
 * The debug menu's switches. Every switch starts off; the debug screens set them (and store them
 * under their debug_ keys). The lookups named check, ensure, get and track all hand out the one
 * instance.
 */
class DebugChecks private constructor(@JvmField val context: Context) {

    @JvmField
    var isSu: Boolean = false

    @JvmField
    var isSfat: Boolean = false

    @JvmField
    var isSnt: Boolean = false

    @JvmField
    var isSpi: Boolean = false

    @JvmField
    var rw: Boolean = false

    /** Debug mode; off unless a test turns it on. */
    @JvmField
    var enabled: Boolean = false

    fun isEnabled(): Boolean = enabled

    /** Shows the reader's compress tip every time; off unless a debug screen turns it on. */
    @JvmField
    var compressTipAlways: Boolean = false

    fun alwaysShowCompressTip(): Boolean = compressTipAlways

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var holder: DebugChecks? = null

        val instance: Companion
            get() = this

        val factory: Companion
            get() = this

        val guard: Companion
            get() = this

        @JvmStatic
        fun getInstance(context: Context): DebugChecks =
            holder ?: synchronized(this) {
                holder ?: DebugChecks(context.applicationContext ?: context).also { holder = it }
            }

        @JvmStatic
        fun get(context: Context): DebugChecks = getInstance(context)

        @JvmStatic
        fun check(context: Context): DebugChecks = getInstance(context)

        @JvmStatic
        fun ensure(context: Context): DebugChecks = getInstance(context)

        @JvmStatic
        fun track(context: Context): DebugChecks = getInstance(context)

        @JvmStatic
        fun checkActivity(context: Context): DebugChecks = getInstance(context)
    }
}
