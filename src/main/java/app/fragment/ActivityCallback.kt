package app.fragment

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.FragmentActivity
import app.upgrade2.UpgradeHelper

/**
 * Hears how the in-app update flow that [helper] started ended; a flow that did not go on shows
 * the helper's failure toast. kind is the code the caller gives (5 for the update manager).
 */
class ActivityCallback(private val helper: UpgradeHelper, val kind: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        val activity = helper.activity as? FragmentActivity ?: return
        if (result.resultCode != android.app.Activity.RESULT_OK) helper.showFailureToast(activity, false)
    }
}
