package app.camera

import android.content.Context
import androidx.activity.result.ActivityResult
import app.base2.BaseAppActivity
import zalrorio.scan.pdf.scanner.free.ad.AdController

/**
 * The result of a system screen the app opened, by [kind]: 12 (a storage settings screen) and 13
 * (a file manager) hand it to the fallback [target] if there is one; 19 (the network settings,
 * opened with the resume ad turned off) turns the resume ad back on for the host [target].
 */
class CameraHolder(private val target: Any?, private val kind: Int) : BaseAppActivity.ActivityResultCallback {

    override fun onResult2(result: ActivityResult) {
        when (kind) {
            19 -> AdController.getInstance(target as Context).isResumeAdEnabled = true
            else -> {
                @Suppress("UNCHECKED_CAST")
                (target as? (Any?) -> Any?)?.invoke(result)
            }
        }
    }
}
