/*
 * Switches whole-image selection for the current page and records it in cropModeMap by full path,
 * 2 for whole and 1 otherwise. It turns on the confirm button when a crop change exists.
 */
package app.crop

import zalrorio.scan.pdf.scanner.free.logic.crop.CutActivityLight

class SelectWholeJob(private val activity: CutActivityLight, private val selectWhole: Boolean) {
    fun run() {
        activity.updateSelectWhole(selectWhole)
        val findAiFileFromList = activity.aiFileList.getOrNull(activity.currentPosition)
        if (findAiFileFromList != null) {
            activity.cropModeMap.put(
                findAiFileFromList.fullPath, if (selectWhole) 2 else 1
            )
        }
        // The confirm view is only ever enabled here, never disabled.
        if (activity.hasCropChange()) {
            activity.confirmView?.let {
                it.isEnabled = true
                it.alpha = 1.0f
            }
            activity.isConfirmEnabled = true
        }
    }
}
