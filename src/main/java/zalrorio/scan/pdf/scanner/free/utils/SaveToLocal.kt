package zalrorio.scan.pdf.scanner.free.utils

import android.app.Activity
import android.os.Environment
import zalrorio.scan.pdf.scanner.free.R

/** Tells the user that the shared files were saved to the public documents folder. */
fun saveFilesToLocal(activity: Activity) {
    showToast(activity, activity.getString(R.string.save_out_of_app_tips, Environment.DIRECTORY_DOCUMENTS))
}
