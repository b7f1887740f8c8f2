package app.upgrade.config

/** The update dialog's name for the update settings. */
typealias UpgradeConfigImpl = app.upgrade.UpgradeConfigImpl
