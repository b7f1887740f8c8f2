package config

import android.net.Uri

/**
 * Reads an install referrer, or the content a deferred link brings, for the attribution the app
 * sends: which kind of campaign brought the install.
 */
object AdConfigStore {

    /**
     * 1 for a Google Ads click (a gclid, or utm_source google), 2 for another campaign's source,
     * 0 for an organic store install or no referrer.
     */
    fun eventTypeOf(referrer: String?): Int {
        if (referrer.isNullOrBlank()) return 0
        val params = Uri.parse("?" + referrer)
        val source = params.getQueryParameter("utm_source")
        val medium = params.getQueryParameter("utm_medium")
        return when {
            params.getQueryParameter("gclid") != null || source == "google" -> 1
            source.isNullOrEmpty() || medium == "organic" -> 0
            else -> 2
        }
    }

    /** Whether there is any content to attribute. */
    fun isValid(content: String?): Boolean = !content.isNullOrBlank()
}
