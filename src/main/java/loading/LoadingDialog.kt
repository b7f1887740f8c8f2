package loading

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

/**
 * A small dialog with a spinner, shown while a document loads; it cannot be cancelled by the user.
 */
class LoadingDialog(activity: Activity) : Dialog(activity) {
    init {
        setContentView(ProgressBar(activity))
        setCancelable(false)
    }
}
