/*
 * Runs one of many small deferred actions, picked by taskId, against the target object passed in
 * at construction. run() reads taskId once and branches in a single when. Each branch casts target
 * to the type that id expects, so the pair must match or the cast throws ClassCastException. Most
 * branches are short UI steps: scrolling lists, refreshing adapters, showing views or requesting
 * layout. A few carry more logic: installation registration or token refresh, a messaging
 * preference sync, star rendering into a bitmap and a backward slide step that reschedules
 * auto-scroll.
 */
package app.tasks2

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.appcompat.app.signature.SignatureImageViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout

import app.removebg.listeners.TypedValue2
import app.background.BackgroundExecutors
import app.background.QueuedTask
import app.bridge2.ErrorLogger
import app.concurrent.DirectExecutor
import app.delay.DelayController
import app.dispatch6.DelayedRunnable
import app.installations.InstallationException
import app.installations.InstallationManager
import app.installations.store.InstallationStore.RegistrationStatus
import app.lock.ProcessLock
import app.log.AdLog
import app.messaging.IntentQueue
import app.messaging.ProxyNotificationSetup
import app.messaging.ProxyPreferences
import app.messaging.ProxyRetentionCallback
import app.rpc.RpcRequest
import app.slides.SheetFragment
import app.slides.SlideShow
import app.util.ListHelper
import app.watermark.WatermarkPicPagesAdapter

import com.google.android.gms.cloudmessaging.zzv
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.firebase.messaging.FirebaseMessaging
import com.my.target.common.views.StarsRatingView

import java.io.IOException

import kotlin.math.ceil
import kotlin.math.floor

import lib.zj.pdfeditor.PDFPageView

import pdf.textedit.DeleteSelectTextTask
import pdf.textedit.DocumentView
import pdf.textedit.PdfTextEditorHelper

import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportSearchFileActivity
import zalrorio.scan.pdf.scanner.free.logic.ocr.OCRActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity
import zalrorio.scan.pdf.scanner.free.logic.operate.SortFileActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf2img.PDF2ImgLoadActivity
import zalrorio.scan.pdf.scanner.free.logic.removebg.DrawingImageView
import zalrorio.scan.pdf.scanner.free.logic.removebg.ImageLoader
import zalrorio.scan.pdf.scanner.free.logic.removebg.WatermarkRemover
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgProcessor
import zalrorio.scan.pdf.scanner.free.reader.RecyclerScrollHandle
import zalrorio.scan.pdf.scanner.free.subscribe.Page4PlanScanLimitNewerSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page4PlanScanLimitOlderSubscribeActivity
import zalrorio.scan.pdf.scanner.free.view.BoldItalicTextView
import zalrorio.scan.pdf.scanner.free.view.CaptureTypeHorizontalScrollView
import zalrorio.scan.pdf.scanner.free.view.GradientTextView

import ui.dialog2.EraseAnimationDialog

/**
 * Both fields are read-only, so an instance performs the same action every time it runs, and
 * posting it twice repeats that action.
 */
class DispatchRunnable(
    val target: Any,
    val taskId: Int
) : Runnable {

    // Stores the proxy retention flag through the messaging RPC when it differs from the saved one
    private fun syncProxyRetention() {
        val messaging = target as FirebaseMessaging
        val context = messaging.c
        // Setup runs on every call, before the API level check below and regardless of its result.
        ProxyNotificationSetup.initialize(context)
        val enabled = messaging.g()
        // Below API 29 no preference is compared and no RPC is sent; only the check at the end
        // runs.
        if (Build.VERSION.SDK_INT >= 29) {
            val preferences = ProxyPreferences.get(context)
            // The RPC is skipped when the saved key already holds the same value, and a missing
            // key counts as a difference. For example, saved false with enabled true sends a
            // request, while saved true with enabled true does not.
            if (!preferences.contains("proxy_retention") || preferences.getBoolean("proxy_retention", false) != enabled) {
                val rpc = messaging.d.c
                // When rpc.c.a() is below the threshold, no request is built; the task fails at
                // once with SERVICE_NOT_AVAILABLE, so the success listener attached below does not
                // run.
                val task = if (rpc.c.a() >= 241100000) {
                    val bundle = Bundle()
                    bundle.putBoolean("proxy_retention", enabled)
                    val client = zzv.a(rpc.b)
                    // The id is taken and advanced under the client's monitor, so concurrent
                    // callers get distinct ids; the post-increment yields the value from before
                    // the increment.
                    val requestId = synchronized(client) {
                        client.d++
                    }
                    client.b(RpcRequest(requestId, 4, bundle))
                } else {
                    Tasks.forException<Void>(IOException("SERVICE_NOT_AVAILABLE"))
                }
                task.addOnSuccessListener(DirectExecutor(), ProxyRetentionCallback(context, enabled))
            }
        }
        // g() is read again here rather than reusing enabled, and e() runs only when it returns
        // true, on every API level.
        if (messaging.g()) {
            messaging.e()
        }
    }

    /**
     * Branches that return early (17 and 7) only leave their own branch, because nothing follows
     * the when.
     */
    override fun run() {
        val  i=taskId
        val any=target
        when (i) {
            // Scrolls the result list back to its first item.
            0 -> {
                (any as ImportSearchFileActivity).listRCV.scrollToPosition(0)
            }

            4 -> {
                (any as SearchActivity).listRCV.scrollToPosition(0)
            }

            23 -> {
                // Hands a null bitmap to the callback stored under this request id; nothing is
                // called when there is no entry or its get() yields null.
                val removeBgProcessor = any as RemoveBgProcessor
                val bitmap : Bitmap? = null
                ImageLoader.listeners.get(removeBgProcessor.requestId)?.let {

                    val imageCallback : ImageLoader.ImageLoadCallback? = it.get()
                    imageCallback?.onResult(bitmap)
                }
            }

            24 -> {
                // Works like branch 23, but is keyed by the watermark remover's request id.
                val watermarkRemover = any as WatermarkRemover
                val bitmap : Bitmap? = null
                ImageLoader.listeners.get(watermarkRemover.requestId)?.let {

                    val imageCallback : ImageLoader.ImageLoadCallback? = it.get()
                    imageCallback?.onResult(bitmap)
                }
            }

            // Rebinds every row, since notifyDataSetChanged carries no ranges.
            5 -> {
                (any as SortFileActivity).adapter.notifyDataSetChanged()
            }

            10 -> {
                val deleteSelectTextTask = target as DeleteSelectTextTask
                // Editing starts on the controller before the page view is flagged as editing.
                PdfTextEditorHelper.startEditText(deleteSelectTextTask.controller)
                deleteSelectTextTask.controller.pageView.setEditing(true)
            }

            3 -> {
                (target as OCRActivity).apply {
                    progressDialog?.dismiss()
                    setResult(311)
                    finish()
                }
            }

            17 -> {
                val manager = any as InstallationManager
                // Reads the stored entry while holding the cross-process lock
                val entry = synchronized(InstallationManager.LOCK) {
                    val instance = manager.appInstance
                    // The instance is checked inside the in-process monitor, before the file lock
                    // is taken.
                    instance.ensureActive()
                    val lock = ProcessLock.acquire(instance.context)
                    try {
                        manager.store.read()
                    } finally {
                        // The lock may be null, in which case release is skipped; the finally
                        // block releases it even if read() throws.
                        lock?.release()
                    }
                }
                val updated = try {
                    // Entries in REGISTER_ERROR or UNREGISTERED register afresh. Any other status
                    // only fetches a new auth token, and only when the token checker asks for a
                    // refresh; otherwise nothing is persisted or reported.
                    if (entry.status == RegistrationStatus.REGISTER_ERROR || entry.status == RegistrationStatus.UNREGISTERED) {
                        manager.register(entry)
                    } else {
                        if (!manager.tokenChecker.needsRefresh(entry)) {
                            return
                        }
                        manager.fetchAuthToken(entry)
                    }
                } catch (e_: InstallationException) {
                    // If either call fails with InstallationException, the failure is reported to
                    // the manager and nothing is persisted.
                    manager.onError(e_)
                    return
                }
                // The new entry is stored before listeners receive the old and new pair.
                manager.persist(updated)
                manager.notifyChanged(entry, updated)
                // Only a REGISTERED result updates the cached id.
                if (updated.status == RegistrationStatus.REGISTERED) {
                    manager.updateCachedId(updated.installationId)
                }
                // Exactly one outcome is reported: REGISTER_ERROR gives an InstallationException,
                // NOT_GENERATED or ATTEMPT_MIGRATION gives an IOException asking for a retry, and
                // any other result counts as a reached state.
                if (updated.status == RegistrationStatus.REGISTER_ERROR) {
                    manager.onError(InstallationException())
                } else if (updated.registrationStatus == RegistrationStatus.NOT_GENERATED || updated.registrationStatus == RegistrationStatus.ATTEMPT_MIGRATION) {
                    manager.onError(IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request."))
                } else {
                    manager.onStateReached(updated)
                }
            }

            21 -> {
                val queuedIntent = any as IntentQueue.QueuedIntent
                Log.w("FirebaseMessaging",
                    "Service took too long to process intent: " + queuedIntent.intent.action + " finishing.")
                // Gives up on an intent that waited too long by completing it with null.
                // trySetResult leaves an already completed task unchanged, so a late completion
                // does not clash.
                queuedIntent.completion.trySetResult(null)
            }

            2 -> {
                val queuedTask = any as QueuedTask
                // The queued task is not run here; it is wrapped and handed to the shared
                // background executor, so this runnable returns at once.
                BackgroundExecutors.executor.execute(com.facebook.internal.f_2(queuedTask, 2))
            }

            7 -> {
                val ratingView = any as StarsRatingView
                // Nothing is rendered unless a is positive; it serves as the bitmap height below,
                // and createBitmap rejects a zero height.
                if (ratingView.a > 0) {
                    val filled = floor(ratingView.c.toDouble()).toInt()
                    // With c = 3.5, filled = floor(3.5) = 3 and empty = ceil(1.5) = 2, and the 0.5
                    // remainder passes the 0.2 cut, so a partial overlay is drawn. With c = 3.1,
                    // the 0.1 remainder is dropped.
                    val empty = ceil((5.0f - ratingView.c).toDouble()).toInt()
                    val rating = ratingView.c
                    val filledCount = filled.toFloat()
                    val hasPartial = rating - filledCount >= 0.2f
                    val config = Bitmap.Config.ARGB_8888
                    try {
                        val size = ratingView.a
                        // The width covers five slots of a + b each; for a = 20 and b = 4 that
                        // gives a 120 by 20 bitmap.
                        val width = ((size + ratingView.b) * 5.0f).toInt()
                        ratingView.d = Bitmap.createBitmap(width, size, config)
                    } catch (e_: OutOfMemoryError) {
                        AdLog.e(null, "StarsRatingView: Unable to create rating bitmap because of OOME")
                        // Returning here skips invalidate(), so e keeps its old value.
                        return
                    }
                    val canvas = Canvas(ratingView.d)
                    val starSize = ratingView.a
                    val paint = StarsRatingView.f
                    paint.color = -552162
                    canvas.drawPath(ratingView.a(starSize / 2, 0, filled), paint)
                    val emptySize = ratingView.a
                    // The second path starts right after the filled slots: with a = 20, b = 4 and
                    // 3 filled, offset = 24 * 3 = 72.
                    val offset = ((emptySize + ratingView.b) * filledCount + 0).toInt()
                    paint.color = -3355444
                    canvas.drawPath(ratingView.a(emptySize / 2, offset, empty), paint)
                    if (hasPartial) {
                        // Partial star for the fractional part of the rating
                        val partialSize = ratingView.a
                        val value = ratingView.c.toDouble()
                        val fraction = (value - floor(value)).toFloat()
                        paint.color = -552162
                        val path = ratingView.a(partialSize / 2, 0, 1)
                        val partialWidth = partialSize * fraction
                        // For a fraction of 0.5 and a = 20, the overlay is 10 pixels wide and
                        // lands in Rect(72, 0, 82, 20), over the first of the plain slots.
                        val rect = Rect(offset, 0, (offset + partialWidth).toInt(), partialSize)
                        val bitmap = Bitmap.createBitmap(partialWidth.toInt(), partialSize, config)
                        Canvas(bitmap).drawPath(path, paint)
                        canvas.drawBitmap(bitmap, null, rect, paint)
                    }
                    // The view is redrawn and e cleared only once the bitmap is complete.
                    ratingView.invalidate()
                    ratingView.e = false
                }
            }

            // GONE hides the handle and also frees its layout space, unlike INVISIBLE.
            15 -> {
                (any as RecyclerScrollHandle).visibility = View.GONE

            }

            22 -> {
                val drawingView = any as DrawingImageView
                // Reports that drawing stopped before the finished callback; both calls are
                // skipped when no listener is set.
                drawingView.drawListener?.onDrawStateChanged(false)
                drawingView.drawListener?.onDrawFinished()
            }

            18 -> {
                val activity = any as PDFPreviewActivity
                // The map is cleared first, so keys whose lists are now empty keep no old copies.
                activity.preSignMap.clear()
                for (entry in activity.signatureMap.entries) {
                    val list = ArrayList<SignatureImageViewGroup>()
                    for (group in entry.value) {
                        // Each original group is flagged as pre-sign before it is copied, and only
                        // the copies go into preSignMap; keys with no groups get no entry.
                        group.setPreSign(true)
                        list.add(group.copySelfView())
                    }
                    if (list.isNotEmpty()) {
                        activity.preSignMap[entry.key] = list
                    }
                }
                // From here the screen switches to signing: touches on the sign container are
                // intercepted, the edit bars are hidden and the sign bars are shown.
                activity.signContainer.setInterceptTouchEvent(true)
                activity.hideEditBars()
                activity.signToolbar.visibility = View.VISIBLE
                activity.signPanel?.setShown(true)
                activity.doneButton.visibility = View.VISIBLE
                activity.signTitleBar.visibility = View.VISIBLE
                // The done button is shown but disabled and dimmed to 0.4 alpha.
                activity.doneButton.isEnabled = false
                activity.doneButton.alpha = 0.4f
            }

            // Starts the erase animation only if the dialog's animation view exists.
            27 -> {
                (any as EraseAnimationDialog).animationView?.playAnimation()

            }

            28 -> {
                val slideShow = any as SlideShow
                val handler = slideShow.handler
                val nextTask = slideShow.autoScrollTask
                // The pending auto-scroll is removed first, so only the one posted at the end
                // stays queued.
                handler.removeCallbacks(nextTask)
                val pager = slideShow.viewPager
                if (pager != null) {
                    val slides = slideShow.slides
                    val slideInfos = slideShow.slideInfos
                    // With a null pager or mismatched list sizes, the auto-scroll is not posted
                    // again and stays stopped.
                    if (slides.size == slideInfos.size) {
                        slideShow.currentIndex = pager.currentItem
                        if (slideShow.currentIndex == 0) {
                            // Wraps around to the last slide
                            ListHelper.pick(slides, 1).container.visibility = View.VISIBLE
                            // Jumps without animation to the last slide, so the step below lands
                            // on the slide before it: with 5 slides, index 0 becomes 4 and then 3.
                            pager.setCurrentItem(slides.size - 1, false)
                            slideShow.currentIndex = slides.size - 1
                        }
                        val previous = slideShow.currentIndex
                        // Steps one slide back: from currentIndex 2, the new index is 1 and slide
                        // 2 is the one faded out.
                        val index = previous - 1
                        slideShow.currentIndex = index
                        val slide = slides[index]
                        slide.container.alpha = 1.0f
                        val animation = slide.animation
                        animation.cancelAnimation()
                        // The outgoing slide's animation is set to its end, and its container
                        // fades from 1 to 0 over 500 ms on a linear curve.
                        if (previous < slides.size) {
                            slides[previous].animation.setProgress(1.0f)
                            val animator = ObjectAnimator.ofFloat(slides[previous].container, "alpha", 1.0f, 0.0f)
                            animator.duration = 500L
                            animator.interpolator = LinearInterpolator()
                            animator.start()
                        }
                        // The incoming slide's animation restarts after being cancelled, then the
                        // pager scrolls to it smoothly.
                        animation.playAnimation()
                        pager.setCurrentItem(index, true)
                        // The next auto-scroll waits for the duration listed for the new current
                        // slide.
                        handler.postDelayed(nextTask, slideInfos[slideShow.currentIndex].duration)
                    }
                }
            }

            1 -> {
                val adapter = any as WatermarkPicPagesAdapter
                // Rebinds every item with a payload, which RecyclerView passes on to
                // onBindViewHolder.
                adapter.notifyItemRangeChanged(0, adapter.itemCount, TypedValue2(101, null))

            }

            // Shows the close control, or does nothing when it is null.
            25 -> {
                (any as Page4PlanScanLimitNewerSubscribeActivity).closeView?.visibility = View.VISIBLE

            }

            26 -> {
                (any as Page4PlanScanLimitOlderSubscribeActivity).ivClose.visibility = View.VISIBLE

            }

            9 -> {
                (any as PdfTextEditorHelper).pageView.refreshPage()

            }

            19 -> {
                (any as PDF2ImgLoadActivity).loadPages()

            }

            // requestLayout makes the view measure again on the next layout pass.
            12 -> {
                (any as BoldItalicTextView).requestLayout()

            }

            6 -> {
                (any as DelayController.Scheduler).schedule(5, 2000L)

            }

            8 -> {
               val documentView = any as DocumentView
               // Posts a follow-up runnable to the host's message queue, so that step runs after
               // the current message instead of now.
               documentView.host.post(DelayedRunnable(documentView, 12))

            }

            14 -> {
                (any as GradientTextView).requestLayout()

            }

            11 -> {
               (any as PDFPageView).update()

            }
            // Passes the manager's current alignment back to its own setter.
            16 -> {
                (any as CarouselLayoutManager).run { setCarouselAlignment(carouselAlignment) }

            }
            13 -> {
                CaptureTypeHorizontalScrollView.scrollToCurrent(any as CaptureTypeHorizontalScrollView)

            }
            20 -> {
                // Runs the proxy retention sync above against the FirebaseMessaging target.
                syncProxyRetention()

            }


            else ->{

                // Every id not matched above ends here, so the target must be a SheetFragment.
                // This cast is outside the try, so a mismatch is thrown, not logged.
                val fragment = any as SheetFragment
                // Failures are logged instead of being thrown
                try {
                    val view = fragment.view
                    if (view != null) {
                        // Inside the try, a parent that is not a View, layout params that are not
                        // CoordinatorLayout ones, or a behavior of another type throws and is
                        // logged under the given tag. A null view or behavior skips the step, and
                        // the peek height follows the view's last measured height.
                        val parent = view.parent as View
                        val behavior = (parent.layoutParams as CoordinatorLayout.LayoutParams).behavior as BottomSheetBehavior<*>?
                        behavior?.setPeekHeight(view.measuredHeight)
                    }
                } catch (e_: Exception) { ErrorLogger.log("osdoff", e_) }
            }
        }

    }
}
