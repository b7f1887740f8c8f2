package app.config

import config.ConfigProvider

/** The remote-config source that settings reads name: the app's one source, [ConfigProvider]. */
object RemoteConfigSource {
    val instance: ConfigProvider
        get() = ConfigProvider.getInstance()
}
