package resultdialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import appsettings.RateHelper
import resultpage.ResultData
import updater.UpdateChecker
import upgrade.UpgradeCallback
import zalrorio.scan.pdf.scanner.free.R

/**
 * After a task: names the finished document and asks for a rating; when a newer version is out
 * it also offers the update through [UpgradeCallback]. [type] is the result page it stands in for
 * (1: rate us, 2: vertical pages, 3: horizontal pages).
 */
object ResultRateDialog {
    @JvmStatic
    fun create(
        activity: Activity,
        checker: UpdateChecker,
        data: ResultData,
        index: Int,
        onClosed: (() -> Unit)?,
        type: Int,
        callback: UpgradeCallback,
    ): AlertDialog {
        val builder = AlertDialog.Builder(activity)
            .setTitle(data.name.ifEmpty { activity.getString(R.string.app_name) })
            .setMessage(R.string.result_rate_message)
            .setPositiveButton(R.string.rate_action) { _, _ -> RateHelper.getInstance(activity).openStore(activity) }
            .setNegativeButton(R.string.rate_later, null)
            .setOnDismissListener { onClosed?.invoke() }
        if (checker.hasUpdate()) {
            builder.setNeutralButton(R.string.update_now) { _, _ -> callback.requestUpdate(activity, checker) }
        }
        return builder.create()
    }
}
