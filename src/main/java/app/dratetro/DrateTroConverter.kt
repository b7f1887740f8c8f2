package app.dratetro

import android.os.Handler
import android.os.Looper
import progress.ConvertProgressDialog

/**
 * The screen side of a PDF to Word conversion: the main-thread handler its steps post to, whether
 * the screen is already busy, and the progress dialog it shows.
 */
class DrateTroConverter(var listener: ConvertProgressDialog? = null) {
    val mainHandler = Handler(Looper.getMainLooper())
    var busy = false
}
