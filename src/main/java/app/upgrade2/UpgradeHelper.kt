/*
 * Base for in-app update flows. It lazily creates one UpdateManager, and attach wires that manager
 * to a FragmentActivity before subclasses start the update. attach fills in the manager's Play
 * Core client, result launcher, install listener, handler and callback, then calls the abstract
 * startUpdate. The companion reads a manager's status type and either starts the update or shows a
 * failure toast.
 */
package app.upgrade2

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import app.callback.TaggedHandler
import app.fragment.ActivityCallback
import app.upgrade.ConfigHolder
import app.upgrade.UpdateLauncher
import zalrorio.scan.pdf.scanner.free.R

/**
 * 功能描述：一些应用内更新接口
 */
abstract class UpgradeHelper {
    @JvmField
    var updateManager: UpdateManager? = null

    var activity: ComponentActivity? = null
    @JvmField
    var launcher: UpdateLauncher? = null
    val mainHandler = Handler(Looper.getMainLooper())


    abstract fun createUpdateManager(): UpdateManager

    /**
     * Creates the manager on the first call and caches it, so all later calls share the same
     * manager.
     */
    fun getUpdateManager() = updateManager ?: createUpdateManager().also { updateManager = it }

    fun attach(activity: FragmentActivity) {
        this.activity = activity
        getUpdateManager().also {
            it.appUpdateManager = it.create(activity)
            // registerForActivityResult must run before the activity is started, so attach has to
            // be called early in the activity's lifecycle.
            it.launcher = activity.registerForActivityResult(
                ActivityResultContracts.StartIntentSenderForResult(),
                UpdateStateCallback(it),
            )
            val listener = InstallStateListener(it)
            // Kept on the manager so that InstallStateListener can later unregister itself through
            // it.
            it.listener = listener
            try {
                it.appUpdateManager?.registerListener(listener)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        getUpdateManager().tagHandler = TaggedHandler(2, this, activity)
        getUpdateManager().callback = ActivityCallback(this, 5)


        // Runs last, so the subclass receives a fully wired manager.
        startUpdate(activity)
    }

    open fun onSetup() {

    }

    abstract fun setLauncher(result: UpdateLauncher)
    abstract fun checkForUpdate()
    abstract fun onUpdateStatus(activity: Activity, updateManager: UpdateManager)
    abstract fun startUpdate(activity: ComponentActivity)

    /** Starts the update from the update dialog of [info]; only a ComponentActivity can host it. */
    fun startUpdate(activity: Activity, info: app.update.model.VersionInfo?) {
        (activity as? ComponentActivity)?.let { startUpdate(it) }
    }

    open fun showFailureToast(activity: FragmentActivity, down: Boolean) {
        if (!down) {
            activity.getString(R.string.tag_1_15).let {
                ConfigHolder.instance.config.ui.showToast(ConfigHolder.instance.app, it)
            }
        }
    }

    companion object {
        fun handleUpdateStatus(activity: Activity, updateManager: UpdateManager?) {
            updateManager?.let {
                // Type 1 starts the update with a fresh result callback, type 3 shows the failure
                // toast, and any other type does nothing.
                when (it.getType(it.status)) {
                    1 -> {
                        it.startUpdate(
                            activity,
                            UpdateStateCallback(it),
                        )
                    }

                    3 -> activity.getString(R.string.tag_1_15).let { text ->
                        ConfigHolder.instance.config.ui.showToast(ConfigHolder.instance.app, text)
                    }
                }
            }
        }

    }
}
