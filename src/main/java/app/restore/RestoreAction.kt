/*
 * Reopens the screen where a saved document was left, chosen by the page count in the saved state:
 * 1 opens capture, 2 opens cropping, 3 opens filtering, and anything else opens the page editor.
 * If an end id was saved, the screen is opened for a result with that id. Otherwise the start id
 * is passed, or -1 if none was saved.
 */
package app.restore

import android.content.Intent
import app.filter.FilterExtraOptions
import zalrorio.scan.pdf.scanner.free.logic.ca.CameraActivityLogic
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity
import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import app.enums.DocumentType

class RestoreAction(private val repo: RestoreRepo, private val activity: MainActivity) {
    operator fun invoke() {
        val state = repo.state
        // A null state gives a null page count and goes to the else branch, as does any count
        // outside 1 to 3, such as 0.
        when (state?.pageCount) {
            1 -> if (state?.endId != null) {
                val endId = state?.endId!!
                val type = state?.documentType ?: DocumentType.TYPE_ADD_NEW
                val intent = Intent(activity, CaptureActivity::class.java)
                intent.putExtra("mvchf", type.value)
                intent.putExtra("sd", endId)
                activity.startActivityForResult(intent, 1)
                activity.overridePendingTransition(0, 0)
            } else {
                CameraActivityLogic.Launcher.startCapture(activity, state?.startId ?: -1L, state?.documentType ?: DocumentType.TYPE_CREATE_NEW, false)
            }
            2 -> if (state?.documentType != null) {
                val isAi = state?.autoCrop ?: true
                // If autoCrop is false the request code is 365, otherwise 0. For example, autoCrop
                // false with end id 7 opens the crop screen for a result with code 365 and id 7.
                val requestCode = if (!isAi) 365 else 0
                if (state?.endId != null) {
                    CutActivity.Launcher.startForResult(activity, requestCode, state?.endId!!, false, state?.documentType!!)
                } else {
                    CutActivity.Launcher.start(activity, requestCode, state?.startId ?: -1L, false, state?.documentType!!)
                }
            } else {
                RestoreRepo.launchPageEditor(activity)
            }
            3 -> if (state?.documentType != null) {
                val isAi = state?.autoCrop ?: true
                if (state?.endId != null) {
                    // The filter screen gets isFromAlbum as the opposite of autoCrop, so a saved
                    // autoCrop of false marks the pages as coming from the album.
                    FilterActivity.Launcher.startForResult(activity, 0, state?.endId!!, true, state?.documentType!!, FilterExtraOptions(isFromAlbum = !isAi))
                } else {
                    FilterActivity.Launcher.start(activity, 0, state?.startId ?: -1L, true, state?.documentType!!, FilterExtraOptions(isFromAlbum = !isAi))
                }
            } else {
                RestoreRepo.launchPageEditor(activity)
            }
            else -> RestoreRepo.launchPageEditor(activity)
        }
    }
}
