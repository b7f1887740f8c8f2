package zalrorio.scan.pdf.scanner.free

import app.base.BaseApplication

/**
 * The app's Application. It records when the process started, which the install attribution
 * report measures its load time from.
 */
class PDFApplication : BaseApplication() {
    /** Wall-clock milliseconds at onCreate; 0 until then. */
    @JvmField
    var startTime: Long = 0L

    override fun onCreate() {
        super.onCreate()
        startTime = System.currentTimeMillis()
        device.DeviceUtils.checkInstall(this)
        AppSetup.run(this)
    }

    /** The label that the attribution report appends to its "data_adjust_time_" action. */
    class TimeLabel(@JvmField val text: String)
}
