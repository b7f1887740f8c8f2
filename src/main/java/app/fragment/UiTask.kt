/*
 * Runs one small UI action chosen by kind against a single target, which each branch casts to the
 * type it needs. Every kind above 28 goes to the final branch. Most branches make one call on the
 * target, such as hiding a control view, cancelling a toast, completing a task or redrawing a
 * view. A few carry more logic: offering the watermark dialog once, wiring the camera preview and
 * starting its background thread, playing the crop pager's swipe hint once, and repeating a filter
 * handle action while its view stays pressed.
 */
package app.fragment

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.appcompat.app.a.CameraView
import androidx.media3.ui.LegacyPlayerControlView
import app.adapter.DocumentListAdapter
import app.ai.file.sortAiFilesByDate
import app.capture.cut.CameraBaseActivity
import app.crop.BaseCropActivity
import app.crop.CropAnimatorListener
import app.crop.ScrollAnimationUpdateListener
import app.dialog5.ProgressDialog
import app.fileutil.PrefsManager
import app.filedata.AppSettings
import app.filter.FilterPostAction
import app.filter.FilterPanel
import app.geometry.AspectRatio
import app.iap.IapRepo
import app.fileutil.PrefsManager as PreferenceStore
import app.ai.dialog.RenameAiDocumentDialog2
import app.scroll.ScrollController
import app.concurrent.BackgroundThread
import app.util.CollectionUtils2
import app.wps.preview.BaseWpsActivity
import bridge.BridgeView
import camera.CameraHelper
import camera.PreviewStartTask
import com.google.android.spw.edit.wp.util.DocxCreateUtil
import com.inmobi.media.F_2
import com.inmobi.media.I_2
import com.inmobi.media.M1_2
import com.google.android.gms.tasks.TaskCompletionSource
import focus.Callback
import app.ui2.KeyboardShowRunnable
import ai.folder.AiDocument
import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCoverView
import zalrorio.scan.pdf.scanner.free.logic.file.ViewDocActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterAdjustment
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterEditActivity
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterHandleController
import zalrorio.scan.pdf.scanner.free.utils.isRtlLayout
import zalrorio.scan.pdf.scanner.free.utils.showMessage
import zalrorio.scan.pdf.scanner.free.view.zoomlayout.ZoomLayout
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewActivity
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity
import zalrorio.scan.pdf.scanner.free.wps.defaultreader.DefaultReaderSetActivity
import viewholder.ContentViewHolder
import zalrorio.scan.pdf.scanner.free.R

/**
 * Instances are meant for post or postDelayed. In kind 23 the controller's own repeatTask is
 * reposted, which is how a single task can repeat.
 */
class UiTask(val target: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (this.kind) {
            0 -> {
                val dialog = this.target as SharePdfPreviewBottomDialog
                // The watermark dialog is offered only when watermarks are allowed, subscriptions
                // can be shown, the tip has not been shown before, and shouldShowPurchase returns
                // false.
                if (dialog.allowWatermark) {
                    val remoteConfig = RemoteConfig.companion
                    val activity = dialog.activity2
                    if (remoteConfig.getInstance().canShowSubscription(activity)
                        && !AppSettings.getInstance(activity).isWmtShown()
                        && !IapRepo.factory.getInstance(activity).shouldShowPurchase(remoteConfig.getInstance().isSupportSubscriptionRegion(activity))
                    ) {
                        // An empty document list or a null file list ends the branch without
                        // showing anything.
                        val file: AiDocument? = CollectionUtils2.firstOrNull(dialog.files)
                        if (file != null) {
                            val arrayList: ArrayList<AiFile>? = file.fileList
                            if (arrayList != null) {
                                // The preview is the first file after sorting the first document's
                                // files by date.
                                val document: AiFile? = CollectionUtils2.firstOrNull(sortAiFilesByDate(arrayList, true))
                                if (document != null) {
                                    val listener = WatermarkDialogListener(dialog)
                                    val watermarkDialog = AdRequestContext()
                                    watermarkDialog.previewDocument = document
                                    watermarkDialog.callback = listener
                                    // Storing the dialog as the share dialog's adapterListener
                                    // keeps a reference to it while it is shown.
                                    dialog.adapterListener = watermarkDialog

                                    watermarkDialog.showIn(activity.supportFragmentManager)

                                    val prefs = AppSettings.getInstance(activity)
                                    // The shown state is recorded in the cached field and in the
                                    // stored preference, so both sources agree after the dialog
                                    // has been shown.
                                    prefs.watermarkTipShownCache = true
                                    PreferenceStore.putBoolean(PreferenceStore.factory.getInstance(prefs.context), "pb_iswmt", true)
                                }
                            }
                        }
                    }
                }
                return
            }
            1 -> {
                (this.target as LegacyPlayerControlView).hide()
                return
            }
            2 -> {
                val progressDialog = this.target as ProgressDialog
                // The bar is set to full before the dialog is dismissed.
                progressDialog.setProgress(100)
                progressDialog.dismiss()
                return
            }
            3 -> {
                DocxCreateUtil.b(this.target as Runnable?)
                return
            }
            4 -> {
                (this.target as Toast).cancel()
                return
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                (this.target as TaskCompletionSource<Any?>).setResult(null)
                return
            }
            6 -> {
                (this.target as BridgeView).run {
                    // The flag is set before ensureShowAnim so that call sees the new value.
                    isShowAnim = true
                    ensureShowAnim()
                }
                return
            }
            7 -> {
                val animationHelper = this.target as com.google.android.material.search.e_2
                val set = animationHelper.d(true)
                set.addListener(com.google.android.material.search.a_2(animationHelper))
                set.start()
                return
            }
            8 -> {
                val renameDialog = this.target as RenameAiDocumentDialog2
                val activity = renameDialog.activity
                val editText = renameDialog.nameEditText
                if (editText != null) {
                    try {
                        // The keyboard request is delayed 200 ms through the edit text's own
                        // handler. Any exception is printed and not rethrown.
                        editText.postDelayed(KeyboardShowRunnable(editText, activity, 1), 200L)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                return
            }
            9 -> {
                val zoomLayout: ZoomLayout = this.target as ZoomLayout
                ZoomLayout.animateZoomTo(zoomLayout, zoomLayout.zoom, zoomLayout.panX, zoomLayout.panY, false, 24)
                return
            }
            10 -> {
                val cameraBaseActivity = this.target as CameraBaseActivity
                val helper: CameraHelper = cameraBaseActivity.cameraHelper
                val cameraView: CameraView = cameraBaseActivity.cameraView
                val rootLayout = cameraBaseActivity.rootLayout
                val previewWidth = rootLayout.width
                // The preview height is the root height minus the top and bottom bar dimensions,
                // truncated. For example, a 2000 px root with bars of 150 and 250 px gives 1600
                // px. The root must already be laid out, or both sizes are 0.
                val previewHeight = (rootLayout.height - cameraBaseActivity.resources.getDimension(R.dimen.camera_top_bar_height) - cameraBaseActivity.resources.getDimension(R.dimen.camera_bottom_bar_height)).toInt()
                val fullWidth = rootLayout.width
                val fullHeight = rootLayout.height
                helper.cameraView = cameraView
                helper.thumbnailSize = AspectRatio(previewWidth, previewHeight)
                helper.targetSize = AspectRatio(fullWidth, fullHeight)
                cameraView.setUserSeePreviewSize(AspectRatio(previewWidth, previewHeight))
                cameraView.setCameraViewListener(helper)
                cameraView.setGestureListener(helper)
                val sharedPreferences = helper.context.getSharedPreferences("jrjj", 0)
                val focusMode = sharedPreferences.getInt("rtj5rj", 0)
                val exposureCompensation = sharedPreferences.getInt("gfdh4df", 0)
                // The two stored integers are applied as a preview size only when both are
                // non-zero.
                if (focusMode != 0 && exposureCompensation != 0) {
                    cameraView.setCameraPreviewSize(AspectRatio(focusMode, exposureCompensation))
                }
                val previewStartTask = PreviewStartTask(helper, previewWidth, previewHeight, cameraView, focusMode, exposureCompensation, sharedPreferences)
                val thread = BackgroundThread(Runnable { previewStartTask.invoke() })
                // The thread starts before it is stored in focusThread. Kind 21 later reads that
                // field as the previous thread.
                thread.start()
                helper.focusThread = thread
                return
            }
            11 -> {
                CaptureCoverView.updateCover(this.target as CaptureCoverView)
                return
            }
            12 -> {
                val wpsActivity = this.target as BaseWpsActivity

                // The !! throws if no file model has been loaded yet.
                val fileModel = wpsActivity.fileModel!!

                val intent = Intent(wpsActivity, DefaultReaderSetActivity::class.java)
                intent.putExtra("REQUET_EXTRA_FILE_MODEL", fileModel.filePath)
                intent.flags = 268435456
                wpsActivity.startActivity(intent)
                // Passing 0 for both animations suppresses the transition.
                wpsActivity.overridePendingTransition(0, 0)
                return
            }
            13 -> {
                (this.target as WPSPreviewActivity).startWordToPdf()
                return
            }
            14 -> {
                (this.target as WPSPreviewDrateTroActivity).loadDocument()
                return
            }
            15 -> {
                val cropActivity: BaseCropActivity = this.target as BaseCropActivity
                // The first swing direction depends on layout direction and on whether the current
                // page is the last one. In LTR on a non-last page the values go 0, -20, 0, 20, 0
                // over 2 seconds, and RTL mirrors this.
                val valueAnimatorOfFloat: ValueAnimator = if (isRtlLayout(cropActivity)) {
                    if (cropActivity.currentPage == cropActivity.getPageCount() - 1) {
                        ValueAnimator.ofFloat(0.0f, -20.0f, 0.0f, 20.0f, 0.0f).setDuration(2000L)
                    } else {
                        ValueAnimator.ofFloat(0.0f, 20.0f, 0.0f, -20.0f, 0.0f).setDuration(2000L)
                    }
                } else if (cropActivity.currentPage == cropActivity.getPageCount() - 1) {
                    ValueAnimator.ofFloat(0.0f, 20.0f, 0.0f, -20.0f, 0.0f).setDuration(2000L)
                } else {
                    ValueAnimator.ofFloat(0.0f, -20.0f, 0.0f, 20.0f, 0.0f).setDuration(2000L)
                }
                valueAnimatorOfFloat.addUpdateListener(ScrollAnimationUpdateListener(cropActivity, valueAnimatorOfFloat))
                valueAnimatorOfFloat.addListener(CropAnimatorListener(cropActivity))
                // The fake drag begins before the animator starts, so the pager is already
                // dragging when updates arrive. A null pager view starts no drag.
                cropActivity.pagerView?.beginFakeDrag()
                valueAnimatorOfFloat.start()
                // The guide hint plays only while the camera-available flag is set, and it clears
                // that flag afterwards, so it runs once.
                if (AppSettings.getInstance(cropActivity).isCameraAvailable()) {
                    val guideAnimator = if (isRtlLayout(cropActivity)) {
                        val anchorView: View = cropActivity.guideAnchorView!!
                        // The anchor holds still for the first and last seventh of the 2 seconds,
                        // swinging 20 px between those points. The !! throws if no anchor view
                        // exists.
                        ObjectAnimator.ofFloat(anchorView, "translationX", *floatArrayOf(0.0f, 0.0f, -20.0f, 0.0f, 20.0f, 0.0f, 0.0f)).setDuration(2000L)
                    } else {
                        val anchorView: View = cropActivity.guideAnchorView!!
                        ObjectAnimator.ofFloat(anchorView, "translationX", *floatArrayOf(0.0f, 0.0f, 20.0f, 0.0f, -20.0f, 0.0f, 0.0f)).setDuration(2000L)
                    }
                    guideAnimator.start()
                    val prefs = AppSettings.getInstance(cropActivity)
                    prefs.cameraAvailableCache = false
                    PreferenceStore.putBoolean(PreferenceStore.factory.getInstance(prefs.context), "pi_ca", false)
                }
                return
            }
            16 -> {
                (this.target as com.facebook.c_2).a()
                return
            }
            17 -> {
                (this.target as DocumentListAdapter).notifyDataSetChanged()
                return
            }
            18 -> {
                val viewDocActivity: ViewDocActivity = this.target as ViewDocActivity
                viewDocActivity.showMessage(viewDocActivity.getString(R.string.tip_edit_document))
                viewDocActivity.isTipShown = true
                return
            }
            19 -> {
                val controller = this.target as ScrollController
                // The flag is cleared before clicking, so a second run of this task does not click
                // again.
                if (controller.pendingClick) {
                    controller.pendingClick = false
                    try {
                        controller.targetView.performClick()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                return
            }
            20 -> {
                (this.target as ContentViewHolder).contentView.postInvalidate()
                return
            }
            21 -> {
                val cameraHelper: CameraHelper = this.target as CameraHelper
                val previousThread = cameraHelper.focusThread
                // The previous thread is handed to the new runnable before focusThread is
                // replaced, so the new work can still refer to it.
                val runnable = Callback(2, previousThread, cameraHelper)
                val thread = BackgroundThread(runnable)
                thread.start()
                cameraHelper.focusThread = thread
                return
            }
            22 -> {
                val filterAdjustment: FilterAdjustment = this.target as FilterAdjustment
                filterAdjustment.adjustPanel?.applyFilter(filterAdjustment.currentFilter, false)
                return
            }
            23 -> {
                val filterHandleController: FilterHandleController = this.target as FilterHandleController
                val view = filterHandleController.pressView
                // Repetition stops once the view is released or gone, and the listener is told
                // that repeating is off.
                if (view == null || !view.isPressed) {
                    filterHandleController.stop()
                    val listener = filterHandleController.listener
                    if (listener != null) {
                        listener.onRepeatChanged(false)
                    }
                } else {
                    // Repeat while the view stays pressed
                    val repeatTask: UiTask? = filterHandleController.repeatTask
                    if (repeatTask != null) {
                        // While the view stays pressed, the same task reschedules itself every 300
                        // ms.
                        filterHandleController.hostView.postDelayed(repeatTask, 300L)
                    }
                }
                return
            }
            24 -> {
                // The action is posted to the main looper even when this already runs there, so it
                // executes on a later loop pass.
                Handler(Looper.getMainLooper()).post(FilterPostAction(this.target as FilterActivity, 0))
                return
            }
            25 -> {
                val editActivity = this.target as FilterEditActivity
                val bottomTabAdapter = editActivity.bottomTabAdapter
                if (bottomTabAdapter != null) {
                    editActivity.tabRecyclerView?.let {
                        // The pool for view type 0 is sized to the number of tab items, so every
                        // tab view can be kept for reuse.
                        it.recycledViewPool.setMaxRecycledViews(0, bottomTabAdapter.items.size)
                    }
                }
                return
            }
            26 -> {
                (this.target as FilterPanel).panelView.refresh()
                return
            }
            27 -> {
                (this.target as ComponentActivity).invalidateMenu()
                return
            }
            28 -> {
                F_2.a(this.target as I_2)
                return
            }
            else -> {
                M1_2.e(this.target as M1_2)
                return
            }
        }
    }
}
