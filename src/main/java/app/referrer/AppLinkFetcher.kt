package app.referrer

import android.content.Context
import android.net.Uri

/**
 * Asks the social apps on the device for the campaign an install came from: each offers it through
 * its install-referrer content provider under the app's id ([fetch]'s key). Null when none has one.
 */
class AppLinkFetcher {
    fun fetch(context: Context, key: String): String? {
        if (key.isEmpty()) return null
        for (app in PROVIDER_APPS) {
            val uri = Uri.parse("content://$app.provider.InstallReferrerProvider/$key")
            try {
                context.contentResolver.query(uri, arrayOf(COLUMN), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val value = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN))
                        if (!value.isNullOrEmpty()) return value
                    }
                }
            } catch (e: Exception) {
                // the app is missing or refuses the query: ask the next one
            }
        }
        return null
    }

    private companion object {
        const val COLUMN = "install_referrer"
        val PROVIDER_APPS = arrayOf("com.facebook.katana", "com.instagram.android", "com.facebook.lite")
    }
}
