/*
 * Shows an exit prompt bottom sheet with a title, a progress label and two hidden Lottie loading
 * animations. initViews looks up every view, loads the animation assets by file name, fills the
 * texts, and gives both buttons a handler that only closes the dialog. dismiss also stops the save
 * animation. The view fields stay null until initViews runs, so every use goes through a null
 * check.
 */
package app.dialog7

import android.app.Activity
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.compat.setDebouncedClickListener
import app.reader.tasks.ReaderEntry
import com.airbnb.lottie.LottieAnimationView
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.base.BaseAppBottomSheetDialog

/**
 * 保存/取消对话框
 */
class SaveCancelDialog(activity: Activity, theme: Int) :
    BaseAppBottomSheetDialog(activity, theme) {

    var titleTv: TextView? = null
    var cancelBtn: View? = null
    var confirmBtn: View? = null
    var progressTv: TextView? = null
    var progressDescTv: TextView? = null
    var progressContainer: View? = null
    var loadingView: LottieAnimationView? = null
    var cancelLoadingView: LottieAnimationView? = null

    var actionCallback: ReaderEntry? = null
    var handler: Handler? = null

    override fun getLayoutResId() = R.layout.dialog_exit_save

    override fun initFields() {}

    override fun initViews() {
        val root = findViewById<ConstraintLayout>(R.id.cl_container)
        titleTv = findViewById(R.id.tv_title)
        confirmBtn = findViewById(R.id.btn_cancel)
        cancelBtn = findViewById(R.id.btn_confirm)
        progressTv = findViewById(R.id.pb_progress)
        progressDescTv = findViewById(R.id.tv_progress)
        progressContainer = findViewById(R.id.cl_progress)
        loadingView = findViewById(R.id.ll_loading)
        cancelLoadingView = findViewById(R.id.ll_loading_cancel)

        // Both animations are loaded from assets up front but kept GONE, so the dialog opens
        // showing only its texts.
        loadingView?.setAnimation("loading_save.json")
        loadingView?.setVisibility(View.GONE)
        cancelLoadingView?.setAnimation("loading_cancel.json")
        cancelLoadingView?.setVisibility(View.GONE)

        progressDescTv?.setVisibility(View.VISIBLE)
        progressTv?.setVisibility(View.VISIBLE)
        // The title, label and description are read from string resources when the views are
        // built, so they follow the current configuration.
        titleTv?.setText(context.getString(R.string.out_tips))
        progressTv?.setText(context.getString(R.string.btn_save))
        progressDescTv?.setText(context.getString(R.string.saving))

        // Both buttons behave the same here: each one only closes the dialog and reports nothing
        // to a caller.
        confirmBtn?.let { btn ->
            btn.setDebouncedClickListener(600L) {
                dismiss()
            }
        }
        cancelBtn?.let { btn ->
            btn.setDebouncedClickListener(600L) {
                dismiss()
            }
        }

        // Back press and outside touches close the sheet too, again without any callback.
        setCanceledOnTouchOutside(true)
        setCancelable(true)
    }

    /**
     * Exceptions from super.dismiss() are printed and swallowed. When it throws,
     * loadingView?.cancelAnimation() does not run.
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
