package app.ad

import android.content.Context
import zalrorio.scan.pdf.scanner.free.ad.AdController

/**
 * Ad steps the share flows take. Once the share sheet is up the user leaves the app, so coming back
 * from the chosen app shows no app-open ad.
 */
object AdManager {
    fun onShareFinished(context: Context) {
        AdController.getInstance(context).isAppOpenAdEnabled = false
    }
}
