package app.filter

import android.app.Activity
import androidx.activity.result.ActivityResult
import app.base2.BaseAppActivity
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterSubscribeHelper

/**
 * The subscription page's result for the filter screen's submit: the waiting gate goes on only
 * when the page came back with a purchase (RESULT_OK).
 */
class FilterResultCallback(
    val helper: FilterSubscribeHelper,
    private val cont: CancellableContinuation<Boolean>
) : BaseAppActivity.ActivityResultCallback {
    override fun onResult2(result: ActivityResult) {
        helper.host.resultCallback = null
        if (cont.isActive) cont.resume(result.resultCode == Activity.RESULT_OK)
    }
}
