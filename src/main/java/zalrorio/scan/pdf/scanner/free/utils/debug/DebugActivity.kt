package zalrorio.scan.pdf.scanner.free.utils.debug

import androidx.appcompat.app.AppCompatActivity
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment.DebugEvent

/**
 * The debug screen that hosts [DebugFragment]. An event handed to [showDebugEvent] becomes the
 * screen's current preview, named in its title.
 */
class DebugActivity : AppCompatActivity() {

    /** Told about the save dialogs opened from the debug screen. */
    interface DialogListener

    /** The preview shown last, or null before the first. */
    var currentEvent: DebugEvent? = null
        private set

    fun showDebugEvent(event: DebugEvent) {
        currentEvent = event
        title = event.name
    }
}
