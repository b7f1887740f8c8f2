package app.action

import androidx.activity.result.ActivityResult
import app.base2.BaseAppActivity
import app.dratetro.LoadingAnimationController

/**
 * Told when a screen opened for a result returns; [kind] picks what follows. Kind 9: the network
 * settings opened from the Word converter's download error were left, so the converter's check
 * runs again ([owner] its loading controller, [target] what hears the outcome).
 */
class ZenmeRexAction(val kind: Int, val owner: Any, val target: Any) : BaseAppActivity.ActivityResultCallback {
    @Suppress("UNCHECKED_CAST")
    override fun onResult2(result: ActivityResult) {
        when (kind) {
            9 -> LoadingAnimationController.startCheck(owner as LoadingAnimationController, target as (Boolean) -> Unit)
        }
    }
}
