package privacy

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import zalrorio.scan.pdf.scanner.free.R

/** Opens the privacy policy page (the app's own when no address is given) in the browser. */
object PolicyHelper {
    @JvmStatic
    fun open(activity: Activity, toolbarColor: Int, url: String) {
        val address = url.ifEmpty { activity.getString(R.string.privacy_policy_url) }
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(address)))
        } catch (e: ActivityNotFoundException) {
        }
    }
}
