package upgrade

/**
 * Where the update prompt may open: [UpgradeConfig.Settings.upgradeOpenSetting] is (on the main
 * screen at start, in the settings). Both are on unless the remote settings turn them off.
 */
class UpgradeConfigManager private constructor() {

    class UpgradeConfig {
        class Settings(@JvmField var upgradeOpenSetting: Pair<Boolean, Boolean>)

        val settings = Settings(Pair(true, true))

        /** The same settings under the name the settings screen uses. */
        val settingConfig: Settings
            get() = settings
    }

    @Volatile
    var upgradeConfig = UpgradeConfig()
        private set

    /** The settings are built in; nothing has to be fetched before they are read. */
    fun ensureLoaded(): UpgradeConfig = upgradeConfig

    companion object {
        private val instance = UpgradeConfigManager()

        @JvmStatic
        fun getInstance(): UpgradeConfigManager = instance
    }
}

/** The settings screen's name for the same manager. */
typealias UpgradeManager = UpgradeConfigManager
