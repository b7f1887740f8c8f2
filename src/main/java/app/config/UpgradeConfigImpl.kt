package app.config

/** The update checkers' name for the update settings. */
typealias UpgradeConfigImpl = app.upgrade.UpgradeConfigImpl
