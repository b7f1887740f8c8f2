/*
 * Opens FeedbackActivity for a result and passes it a contact address, a file-provider authority
 * and a feedback index. The index is the caller's type, except that type 2053 is replaced by a
 * value picked from the stored settings.
 */
package app.ui.dispatch

import android.app.Activity
import android.content.Intent

import app.filedata.AppSettings

import zalrorio.scan.pdf.scanner.free.feedback.FeedbackActivity

object FeedbackLauncher {

    fun startFeedbackActivity(activity: Activity, type: Int, requestCode: Int) {

        var feedbackIndex = type


        if (type == 2053) {
            val provider = AppSettings.provider
            val settings = provider.getInstance(activity)
            // Setting 1 and any unlisted value give 2053, 2 gives 2058, 3 gives 2056 and 4 gives
            // 2055. Other types pass through unchanged.
            when (settings.getTypeProcessBreak()) {
                1 -> {
                    feedbackIndex = 2053
                }

                2 -> {
                    feedbackIndex = 2058
                }

                3 -> {
                    feedbackIndex = 2056
                }

                4 -> {
                    feedbackIndex = 2055
                }

                else -> {
                    feedbackIndex = 2053
                }
            }
        }


        val e = AppSettings.provider.getInstance(activity)
        e.getTypeProcessBreak()

        // The authority is the package name plus ".provider", so com.x becomes com.x.provider.
        val authority: String = activity.applicationInfo.packageName + ".provider"
        val intent = Intent(activity, FeedbackActivity::class.java).apply {
            putExtra("es_fe", "support@feedback.example")
            putExtra("es_pa", authority)
            putExtra("eif_s", feedbackIndex)
        }

        // The result comes back to the activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode)
    }
}
