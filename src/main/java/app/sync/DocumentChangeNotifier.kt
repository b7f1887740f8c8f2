package app.sync

import app.ai.AppConfig

/** Tells the document lists that documents changed, so that they reload when shown again. */
class DocumentChangeNotifier private constructor() {

    /** Set when documents changed; a list that reloads clears it. */
    @Volatile
    var needsRefresh: Boolean = false

    fun notifyChanged() {
        needsRefresh = true
        AppConfig.getInstance().notifyDataChanged()
    }

    companion object {
        private val instance = DocumentChangeNotifier()

        @JvmStatic
        fun getInstance(): DocumentChangeNotifier = instance
    }
}
