package app.ai

/**
 * The app's in-memory change flags: a screen that changes documents, files or the PDF it shows
 * marks here what changed, and the lists read (and clear) the marks when they come back to the
 * front. Nothing here is stored; a new process starts with everything unmarked.
 */
class AppConfig private constructor() {

    /** The documents of the home list changed; the home tab reloads them. */
    @Volatile var needsRefresh = false
    @Volatile var needRefresh = false
    @Volatile var needReload = false
    @Volatile var clearHome = false
    @Volatile var openRequested = false
    @Volatile var filesChanged = false
    @Volatile var fileChanged = false
    @Volatile var documentChanged = false
    @Volatile var refreshFileList = false
    @Volatile var refreshRecentList = false
    @Volatile var hasNewImport = false
    @Volatile var isPlaySoundFlag = false
    @Volatile var readerLaunchPending = false

    private val settings = Settings()

    /**
     * The state of the import or export under way: what the open file still needs (export,
     * save, restore, reload) and whether it came from an import.
     */
    class Settings {
        @Volatile var exportEnabled = false
        @Volatile var saveNeeded = false
        @Volatile var needsRestore = false
        @Volatile var needsReload = false
        @Volatile var pending = false
        @Volatile var isImported = false

        fun setIsImported(imported: Boolean) {
            isImported = imported
        }

        fun reset() {
            exportEnabled = false
            saveNeeded = false
            needsRestore = false
            needsReload = false
            pending = false
            isImported = false
        }

        fun clear() = reset()

        /** The import or export under way has ended: its state is let go. */
        fun release() = reset()
    }

    fun getSettings(): Settings = settings

    fun getConfig(): AppConfig = this

    /** Documents or pages changed: the lists reload them. */
    fun refresh() {
        needsRefresh = true
        needRefresh = true
    }

    fun refreshAiData() = refresh()

    fun notifyDataChanged() = refresh()

    fun onFolderChanged() = refresh()

    /** An edit was written and its screen let go: the lists reload. */
    fun release() = refresh()

    /** An edit was saved: the document is no longer marked as changed, and the lists reload. */
    fun reset() {
        documentChanged = false
        refresh()
    }

    /** The device files changed: the files tab and the recent list reload. */
    fun onFileListChanged() {
        filesChanged = true
        refreshFileList = true
        refreshRecentList = true
    }

    fun refreshConfig() = onFileListChanged()

    companion object {
        @JvmField
        val instance: AppConfig = AppConfig()

        @JvmStatic
        fun getInstance(): AppConfig = instance

        @JvmStatic
        fun get(): AppConfig = instance

        /** The import state under the names its callers use. */
        val importSettings: Companion get() = this
        val importRef: Companion get() = this

        fun current(): Settings = instance.getSettings()

        fun getSettings(): Settings = instance.getSettings()
    }
}
