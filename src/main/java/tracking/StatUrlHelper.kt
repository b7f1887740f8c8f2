package tracking

import java.net.URLDecoder

/** Checks and prepares stat addresses before they are called. */
object StatUrlHelper {
    /** Trims the stat's address. */
    @JvmStatic
    fun prepare(stat: ServiceStatistic) {
        stat.statUrl = stat.statUrl?.trim()
    }

    /** The address to call, decoded when [needDecode]; null unless it is an http(s) address. */
    @JvmStatic
    fun getValidUrl(url: String?, needDecode: Boolean): String? {
        if (url.isNullOrEmpty()) return null
        val decoded = if (needDecode) {
            try {
                URLDecoder.decode(url, "UTF-8")
            } catch (e: Exception) {
                return null
            }
        } else url
        return if (decoded.startsWith("http://") || decoded.startsWith("https://")) decoded else null
    }
}
