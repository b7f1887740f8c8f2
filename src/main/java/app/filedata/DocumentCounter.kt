/*
 * Keeps the document open count in the shared preferences under pi_doc_open_count. One instance
 * per process is built on the application context.
 */
package app.filedata

import android.content.Context
import app.fileutil.PrefsManager

/** How many times the user has opened a document, kept in the preferences. */
class DocumentCounter private constructor(private val context: Context) {

    var count: Int
        get() = PrefsManager.factory.getInstance(context).preferences.getInt("pi_doc_open_count", 0)
        set(value) {
            // The count is written with apply (commit false), so a read right away sees the new
            // value before it reaches disk.
            PrefsManager.factory.getInstance(context).putInt("pi_doc_open_count", value, false)
        }

    companion object {
        @Volatile
        private var instance: DocumentCounter? = null

        fun getInstance(context: Context): DocumentCounter = instance ?: synchronized(this) {
            instance ?: DocumentCounter(context.applicationContext).also { instance = it }
        }
    }
}
