package upgradecore

/** The update prompt's stored state; one class with the settings' update prefs. */
typealias UpgradePrefs = updater.UpdatePrefs
