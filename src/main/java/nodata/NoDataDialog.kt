package nodata

import android.app.Activity
import settingkit.MessageDialog
import zalrorio.scan.pdf.scanner.free.R

/** Tells that there is nothing to show yet (no documents); [onClosed] runs when it goes away. */
class NoDataDialog(activity: Activity, onClosed: (() -> Unit)?) :
    MessageDialog(activity, R.string.no_data_title, R.string.no_data_message, onClosed)
