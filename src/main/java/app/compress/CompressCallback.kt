package app.compress

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import app.base2.BaseAppActivity
import zalrorio.scan.pdf.scanner.free.main.tools.compress.ToolsCompressPDFActivity
import zalrorio.scan.pdf.scanner.free.main.tools.word2pdf.ToolsWordSelectActivity

/**
 * A home tool's offer page came back: the tool opens, as it opens directly when no offer is due
 * ([kind] 2 compress, 3 Word to PDF).
 */
class CompressCallback(private val activity: Activity, private val kind: Int) : BaseAppActivity.ActivityResultCallback {
    override fun onResult2(result: ActivityResult) {
        if (kind == 3) {
            activity.startActivity(Intent(activity, ToolsWordSelectActivity::class.java).putExtra("isFromTools", true))
        } else {
            activity.startActivity(Intent(activity, ToolsCompressPDFActivity::class.java))
        }
    }
}
