/*
 * Bottom sheet that shows a file name card and a set of action rows for one file. The constructor
 * flags hide groups of views: showActions hides share, delete and compact, while compactMode and
 * readOnly strip header and crop views. Each remaining click is forwarded to RenameListener
 * through ViewUtils.setThrottledClickListener with an interval of 600. As wired here, the rename
 * and open rows both send onDismissClick, the compact row sends onDeleteClick, and the crop
 * options send onShareClick.
 */
package app.dialog3

import android.app.Activity
import android.view.View
import app.compat.ViewUtils
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.view.RenameLayoutView

class RenameDialog2(
    activity: Activity,
    val fileName: String,
    val compactMode: Boolean,
    val readOnly: Boolean,
    val showActions: Boolean,
    val listener: RenameListener
) : BaseAppBottomSheetDialog(activity, R.style.BaseDialog) {

    /**
     * onConfirm, onCancel and onRename have empty defaults, so implementers must supply only the
     * first four methods; this dialog calls none of the defaulted ones.
     */
    interface RenameListener {
        fun onDeleteClick()

        fun onShareClick()

        fun onCompactModeChange(compactMode: Boolean)

        fun onDismissClick()

        fun onConfirm() {}

        fun onCancel() {}

        fun onRename() {}
    }

    override fun getLayoutResId(): Int {
        return R.layout.rename_layout_card
    }

    override fun onWindowReady() {
    }

    override fun detachLayoutListener() {
        findViewById<RenameLayoutView>(R.id.renameLayoutView)?.apply {
            setMaxLines(2)
            setFileName(fileName)
            setRenameClickListener {
                this@RenameDialog2.listener.onDismissClick()
            }
        }
        if (!showActions) {
            findViewById<View>(R.id.layout_file_share)?.visibility = View.GONE
            findViewById<View>(R.id.layout_file_delete)?.visibility = View.GONE
            findViewById<View>(R.id.layout_file_compact)?.visibility = View.GONE
        }
        // Compact mode hides the close icon, so onCompactModeChange can only be sent from the full
        // layout, and then always with true.
        if (compactMode) {
            findViewById<View>(R.id.img_close)?.visibility = View.GONE
            findViewById<View>(R.id.txt_file_name)?.visibility = View.GONE
            findViewById<View>(R.id.txt_file_size)?.visibility = View.GONE
            findViewById<View>(R.id.layout_crop_options)?.visibility = View.GONE
            findViewById<View>(R.id.txt_mode)?.visibility = View.GONE
            findViewById<View>(R.id.layout_drag_indicator)?.visibility = View.GONE
        }
        // These three views overlap with the compact set; hiding an already GONE view again has no
        // effect, so both flags can be on together.
        if (readOnly) {
            findViewById<View>(R.id.txt_mode)?.visibility = View.GONE
            findViewById<View>(R.id.layout_drag_indicator)?.visibility = View.GONE
            findViewById<View>(R.id.layout_crop_options)?.visibility = View.GONE
        }

        findViewById<View>(R.id.layout_file_rename)?.let {
            ViewUtils.setThrottledClickListener(it, 600) {
                listener.onDismissClick()
            }
        }
        findViewById<View>(R.id.layout_file_open)?.let {
            ViewUtils.setThrottledClickListener(it, 600) {
                listener.onDismissClick()
            }
        }

        findViewById<View>(R.id.layout_file_compact)?.let {
            ViewUtils.setThrottledClickListener(it, 600) {
                listener.onDeleteClick()
            }
        }

        findViewById<View>(R.id.img_close)?.let {
            ViewUtils.setThrottledClickListener(it, 600) {
                // The dialog closes right after reporting the toggled mode.
                listener.onCompactModeChange(!compactMode)
                dismiss()
            }
        }
        findViewById<View>(R.id.layout_crop_options)?.let {
            ViewUtils.setThrottledClickListener(it, 600) {
                listener.onShareClick()
            }
        }
    }
}
