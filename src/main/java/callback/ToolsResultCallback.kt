package callback

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import zalrorio.scan.pdf.scanner.free.main.tools.ToolsActivity
import zalrorio.scan.pdf.scanner.free.main.tools.word2pdf.ToolsWordSelectActivity

/**
 * The tools screen's answer to the subscription page it opened before a tool ([requestCode] 12:
 * Word to PDF): only a successful result opens the tool's picker.
 */
class ToolsResultCallback(
    private val activity: ToolsActivity,
    private val requestCode: Int
) {
    fun onResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) return
        if (requestCode == 12) {
            activity.startActivity(
                Intent(activity, ToolsWordSelectActivity::class.java).putExtra("isFromTools", true)
            )
        }
    }
}
