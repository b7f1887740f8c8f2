/*
 * Shows a bottom sheet on the same exit-save layout, filled with the save-out-of-app texts and a
 * hidden Lottie save animation. initViews looks up the views, loads the animation asset, and sets
 * the title, content and progress texts. It also makes both buttons close the dialog, and dismiss
 * stops the animation. The view fields stay null until initViews runs.
 */
package app.dialog7

import android.app.Activity
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.compat.setDebouncedClickListener
import com.airbnb.lottie.LottieAnimationView
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog
import zalrorio.scan.pdf.scanner.free.utils.debug.DebugActivity

/**
 * 保存中 loading 对话框
 */
class SaveLoadingDialog(activity: Activity, theme: Int) :
    BaseAppBottomSheetDialog(activity, theme) {

    var titleTv: TextView? = null
    var contentTv: TextView? = null
    var cancelBtn: View? = null
    var confirmBtn: View? = null
    var progressTv: TextView? = null
    var progressDescTv: TextView? = null
    var progressContainer: View? = null
    var loadingView: LottieAnimationView? = null
    var handler: Handler? = null

    /** The save that runs once the dialog has switched to its saving state; none until a caller sets it. */
    var saveAction: Runnable? = null

    var debugCallback: DebugActivity.DialogListener? = null

    override fun getLayoutResId() = R.layout.dialog_exit_save

    override fun initFields() {}

    override fun initViews() {
        val rootContainer = findViewById<ConstraintLayout>(R.id.cl_container)
        titleTv = findViewById(R.id.tv_title)
        contentTv = findViewById(R.id.tv_content)
        cancelBtn = findViewById(R.id.btn_cancel)
        confirmBtn = findViewById(R.id.btn_confirm)
        progressTv = findViewById(R.id.pb_progress)
        progressDescTv = findViewById(R.id.tv_progress)
        progressContainer = findViewById(R.id.cl_progress)
        loadingView = findViewById(R.id.ll_loading)

        // The animation is loaded but left GONE, so it appears only if some caller shows it.
        loadingView?.setAnimation("loading_save.json")
        loadingView?.setVisibility(View.GONE)

        // 保存中状态
        progressDescTv?.setVisibility(View.VISIBLE)
        progressTv?.setVisibility(View.VISIBLE)
        // Read once so that the progress label and the content text show the same string. The
        // content text takes it as the format argument of save_out_of_app_tips.
        val saveText = context.getString(R.string.save_to_gallery)
        progressTv?.setText(saveText)
        progressDescTv?.setText(context.getString(R.string.saving))
        titleTv?.setText(context.getString(R.string.save_out_of_app))
        contentTv?.setText(context.getString(R.string.save_out_of_app_tips, saveText))

        // Cancel
        cancelBtn?.let {
            // Cancel and confirm do the same thing: close the dialog without touching saveAction
            // or debugCallback.
            it.setDebouncedClickListener(600L) {
                dismiss()
            }
        }
        // Confirm
        confirmBtn?.let {
            it.setDebouncedClickListener(600L) {
                dismiss()
            }
        }

        // Back press and outside touches close it as well.
        setCanceledOnTouchOutside(true)
        setCancelable(true)
    }

    /**
     * If super.dismiss() throws (for example, when the window is already gone), the exception is
     * printed and swallowed. loadingView?.cancelAnimation() is then skipped because it sits in the
     * same try.
     */
    override fun dismiss() {
        try {
            super.dismiss()
            loadingView?.cancelAnimation()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
