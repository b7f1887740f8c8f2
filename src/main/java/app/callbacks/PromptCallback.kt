package app.callbacks

import app.dialog2.BaseActivity
import app.upgrade.UpgradeCheckCoroutine
import app.upgrade.UpgradePromptChecker
import app.upgrade2.UpdateManager
import com.google.android.play.core.appupdate.AppUpdateInfo
import kotlinx.coroutines.launch

/**
 * Told the store's update answer for the prompt checker: compares the latest version with the
 * installed one on [activity]'s scope and reports the outcome to [checker]'s onResult.
 * [dialogActivity] is the screen the prompt is shown over.
 */
class PromptCallback(
    private val checker: UpgradePromptChecker,
    val dialogActivity: BaseActivity?,
    private val activity: BaseActivity?
) : UpdateManager.UpdateInfoListener {
    override fun onUpdateInfo(info: AppUpdateInfo) {
        val host = activity ?: return
        host.launch { UpgradeCheckCoroutine(checker, host).run() }
    }
}
