package versioncheck

import android.app.Activity
import android.widget.Toast
import kvstore.KeyValueStore
import updater.UpdateChecker
import zalrorio.scan.pdf.scanner.free.R

/** After an update check: tells the user when this install is already the newest version. */
class HighVersionChecker {
    fun check(activity: Activity) {
        val latest = KeyValueStore.getInstance(activity).prefs.getInt("pi_lcac", 0)
        if (UpdateChecker.installedVersion(activity) >= latest) {
            Toast.makeText(activity, R.string.update_latest, Toast.LENGTH_SHORT).show()
        }
    }
}
