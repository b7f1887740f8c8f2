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
        // Mode 0 opens the gallery permission dialog. Any other mode toggles the guide item:
        // VISIBLE becomes GONE, and anything else, including INVISIBLE, becomes VISIBLE.
        if (mode == 0) {
            // The debug screen only shows the sheet; its primary button answers nothing.
            val dialog = PermissionRefuseGalleryDialog(owner, 1, GalleryListener { })
            dialog.setup()
            dialog.show()
            return
        }
        val v_guide_image_annotation_item_parent_1 = owner.findViewById<View>(R.id.v_guide_image_annotation_item_parent)
        v_guide_image_annotation_item_parent_1!!.visibility = if (v_guide_image_annotation_item_parent_1 != null && v_guide_image_annotation_item_parent_1.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }
}
