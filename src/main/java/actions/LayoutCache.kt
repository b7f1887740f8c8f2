package actions

import android.app.Activity
import loading.LoadingDialog

/**
 * Builds a screen's dialog on first use (for a lazy): kind 16 is the spinner the PDF merge shows
 * while it writes the merged file. Other kinds are not used.
 */
class LayoutCache(private val activity: Activity, private val kind: Int) : () -> LoadingDialog {
    override fun invoke(): LoadingDialog = LoadingDialog(activity)
}
