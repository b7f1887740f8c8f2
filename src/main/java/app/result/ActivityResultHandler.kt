package app.result

import android.app.Activity
import androidx.activity.result.ActivityResult
import app.base2.BaseAppActivity
import app.fragment.ShareFileDialog
import app.limit.ExceedCardController

/**
 * What happens when the subscribe screen opened for [target] comes back, by [kind]: 3 the share
 * sheet shares its files once the purchase went through; 15 the scan-limit card is refreshed, so
 * it goes away for a premium user.
 */
class ActivityResultHandler(private val target: Any, private val kind: Int) :
    BaseAppActivity.ActivityResultCallback {

    override fun onResult2(result: ActivityResult) {
        when (kind) {
            3 -> {
                val dialog = target as ShareFileDialog
                if (result.resultCode == Activity.RESULT_OK) {
                    dialog.shareFiles(dialog.fileList, dialog.shareText)
                }
            }
            else -> (target as ExceedCardController).refresh()
        }
    }
}
