package fragment

import androidx.activity.result.ActivityResult
import app.base2.BaseAppActivity
import callback.ToolsResultCallback

/** Hands an activity's result on to a tools result callback ([kind] names the caller). */
class ResultListenerFunction(
    private val callback: ToolsResultCallback,
    private val kind: Int
) : BaseAppActivity.ActivityResultCallback {
    override fun onResult2(result: ActivityResult) = callback.onResult(result)
}
