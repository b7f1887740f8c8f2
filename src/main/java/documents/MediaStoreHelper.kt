package documents

import android.content.Context
import android.net.Uri

/** Reads single columns of a content uri's row from its provider. */
object MediaStoreHelper {

    /**
     * The string in [column] of the first row [uri] resolves to, or null when the provider has
     * no such row or column, or refuses the query.
     */
    @JvmStatic
    fun resolveMime(context: Context, uri: Uri, column: String): String? =
        try {
            context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(column)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        } catch (e: Exception) {
            null
        }
}
