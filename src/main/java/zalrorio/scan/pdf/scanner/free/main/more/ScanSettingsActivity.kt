package zalrorio.scan.pdf.scanner.free.main.more

import androidx.appcompat.widget.SwitchCompat
import app.base2.BaseAppActivity
import app.compat.ViewUtils
import app.filedata.AppSettings
import app.ui.click.ClickActionHandler
import app.ui.click.ViewClickHandler
import zalrorio.scan.pdf.scanner.free.R

/**
 * The scan settings screen, opened from the settings list: whether the app opens on the camera
 * (a tap on the row flips the switch and stores the choice).
 */
class ScanSettingsActivity : BaseAppActivity() {
    lateinit var swScanCamera: SwitchCompat

    override fun getLayoutId(): Int = R.layout.activity_scan_settings

    override fun initViews() {
        swScanCamera = findViewById(R.id.sw_scan_camera)
        ViewUtils.setClickListener(findViewById(R.id.iv_back), ViewClickHandler(this, 26))
        ViewUtils.setClickListener(findViewById(R.id.ll_scan_camera), ClickActionHandler(this, 25))
    }

    override fun initData() {
        swScanCamera.isChecked = AppSettings.getInstance(this).isStartWithCamera()
    }
}
