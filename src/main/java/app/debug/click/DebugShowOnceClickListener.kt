/*
 * Click handler for a debug screen whose behavior depends on mode. Mode 0 opens the gallery
 * permission-refusal sheet; any other mode toggles the guide annotation item between visible and
 * gone.
 */
package app.debug.click

import android.view.View
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugShowOnceViewActivity
import app.dialog8.PermissionRefuseGalleryDialog
import app.gallery.GalleryListener

class DebugShowOnceClickListener(val activity: DebugShowOnceViewActivity, val mode: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val owner = activity
        if (mode == 0) {
            // The debug screen only shows the sheet; its primary button answers nothing.
            val dialog = PermissionRefuseGalleryDialog(owner, 1, GalleryListener { })
            dialog.setup()
            dialog.show()
            return
        }
        val guideItem = owner.findViewById<View>(R.id.v_guide_image_annotation_item_parent)
        // INVISIBLE counts as not visible, so it becomes VISIBLE, as GONE does.
        guideItem!!.visibility = if (guideItem != null && guideItem.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }
}
