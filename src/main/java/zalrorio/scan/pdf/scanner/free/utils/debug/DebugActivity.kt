package zalrorio.scan.pdf.scanner.free.utils.debug

import app.base2.BaseAppActivity
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugFragment.DebugEvent

/**
 * The debug screen that hosts [DebugFragment]. An event handed to [showDebugEvent] becomes the
 * screen's current preview, named in its title. It is one of the app's screens (the debug dialogs
 * hand it on as a BaseAppActivity).
 */
class DebugActivity : BaseAppActivity() {

    override fun getLayoutId(): Int = R.layout.activity_debug

    override fun initViews() {}

    override fun initData() {}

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
