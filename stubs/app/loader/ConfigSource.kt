// A stand-in for the Flutter injector's loader (its settings, under an obfuscated app name),
// because the Flutter engine is not part of this build: nothing is loaded, it only names where
// the engine's asset bundle sits in the APK.
package app.loader

/** The loader whose settings say where the app's engine bundle is. */
class ConfigSource private constructor() {

    /** The loader's settings. */
    val settings = Settings()

    class Settings {
        val app = AppSettings()
    }

    /** Where the engine's compiled assets sit inside the APK's assets. */
    class AppSettings {
        val appBundlePath: String = "flutter_assets"
    }

    companion object {
        private val INSTANCE = ConfigSource()

        @JvmStatic
        fun instance(): ConfigSource = INSTANCE
    }
}
