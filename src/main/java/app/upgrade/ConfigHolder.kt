package app.upgrade

import android.app.Application
import android.content.Context
import android.widget.Toast
import app.dialog2.BaseActivity
import app.ui.click.MultiRoleCallback
import app.update.CallbackInvokeCoroutine
import app.update.UpdateDialog
import app.update.model.VersionInfo
import app.upgrade2.UpdateManager
import app.upgrade2.UpgradeHelper

/**
 * Holds the in-app update settings and the application they serve. The callers name the same
 * settings entry by several names (config, configStore, upgradeConfig, data).
 */
class ConfigHolder private constructor() {

    lateinit var app: Application
        private set

    val config = Entry(UpgradeConfigImpl(), Ui())
    val configStore get() = config
    val upgradeConfig get() = config
    val data get() = config

    /** Remembers the application; the update manager calls this when it is created. */
    fun attach(context: Context) {
        if (!::app.isInitialized) app = context.applicationContext as Application
    }

    // The settings are built-in defaults, so they are loaded as soon as the holder exists.
    fun checkInit() = Unit
    fun ensureLoaded() = Unit
    fun ensureInitialized() = Unit
    fun load() = Unit

    class Entry(val host: UpgradeConfigImpl, val ui: Ui) {
        val value get() = host
        val config get() = host
        val appUpdateConfig get() = host
    }

    /** What the update flow shows. */
    class Ui {
        fun showToast(context: Context, text: String) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }

        fun showUpdateDialog(
            activity: BaseActivity,
            updateManager: UpdateManager?,
            updateInfo: VersionInfo,
            pageAge: Int,
            multiRoleCallback: MultiRoleCallback,
            upgradeHelper: UpgradeHelper,
        ): UpdateDialog = UpdateDialog.Factory.create(
            activity, updateManager, updateInfo, pageAge,
            CallbackInvokeCoroutine(multiRoleCallback), null, upgradeHelper
        )
    }

    companion object {
        @JvmStatic
        @get:JvmName("lazyInstance")
        val instance: ConfigHolder by lazy { ConfigHolder() }

        @JvmStatic
        fun getInstance(): ConfigHolder = instance
    }
}
