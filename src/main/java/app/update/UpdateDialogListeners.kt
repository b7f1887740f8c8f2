package app.update

import android.content.DialogInterface
import app.analytics.AnalyticsTracker

/** Back on the update dialog: logged as a close of the shown design. */
class UpdateDialogCancelListener(private val dialog: UpdateDialog, private val kind: Int) :
    DialogInterface.OnCancelListener {
    override fun onCancel(d: DialogInterface) {
        AnalyticsTracker.logEvent("app_update", "update_back_" + dialog.getVariant())
    }
}

/** The update dialog gone, by any way: logged with the shown design. */
class UpdateDialogDismissListener(private val dialog: UpdateDialog) : DialogInterface.OnDismissListener {
    override fun onDismiss(d: DialogInterface) {
        AnalyticsTracker.logEvent("app_update", "update_dismiss_" + dialog.getVariant())
    }
}
