package app.tools.click

import android.app.Activity
import android.content.Intent
import zalrorio.scan.pdf.scanner.free.main.tools.dratetro.ToolsDrateTroSelectActivity

/**
 * What follows the converter's load check on the tools screen or home ([kind] 2 is their PDF to
 * Word entry): once the converter is loaded, the PDF to Word picker opens; otherwise nothing does.
 */
class ToolsLoadingAction(
    private val activity: Activity,
    private val kind: Int
) : (Boolean) -> Unit {
    override fun invoke(loaded: Boolean) {
        if (!loaded) return
        activity.startActivity(
            Intent(activity, ToolsDrateTroSelectActivity::class.java).putExtra("isFromTools", true)
        )
    }
}
