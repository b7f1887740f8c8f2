/*
 * Handles the settings dialog buttons. Primary closes the host while the permission state is still
 * 0. Secondary starts the host's restartHandler polling after one second.
 */
package zalrorio.scan.pdf.scanner.free.logic.pick

import app.dialog8.SettingGalleryDialog
import app.compat.PermissionUtils

class PickPictureCallback(private val host: PickPictureBaseActivity) :
    SettingGalleryDialog.SettingGalleryCallback {

    override fun onPrimary() {
        if (PermissionUtils.checkPermissionState(host) == 0) {
            host.finish()
        }
    }

    override fun onSecondary() {
        host.restartHandler.sendEmptyMessageDelayed(123, 1000)
    }
}
