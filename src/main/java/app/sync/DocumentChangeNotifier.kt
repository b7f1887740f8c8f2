package app.sync

import app.ai.AppConfig

/** Tells the document lists that documents changed, so that they reload when shown again. */
class DocumentChangeNotifier private constructor() {

    fun notifyChanged() = AppConfig.getInstance().notifyDataChanged()

    companion object {
        private val instance = DocumentChangeNotifier()

        @JvmStatic
        fun getInstance(): DocumentChangeNotifier = instance
    }
}
