package app.ai.store

import app.ai.AppConfig

/**
 * The folder list's state between screens: whether its sort order changed since it was built, and
 * the request to reread the folders after one was renamed.
 */
class AiFolderStore private constructor() {

    @Volatile
    var sortChanged = false

    /** The folders changed: the lists reload them. */
    fun reload() {
        AppConfig.instance.refreshAiData()
    }

    companion object {
        private val instance = AiFolderStore()

        @JvmStatic
        fun getInstance(): AiFolderStore = instance
    }
}
