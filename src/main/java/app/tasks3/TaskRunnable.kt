/*
 * Runs one of many unrelated deferred UI and bookkeeping actions against a single target object,
 * picked by the kind code given at construction. Each branch casts the target to the type that
 * kind expects, so the caller must pair kind and target correctly or the cast throws. Most
 * branches are one-shot view updates. The longer ones check viewability stats against elapsed
 * time, rebuild a text selection, rebuild a scroll handle image, and route the app after the
 * splash screen. The only state shared across a branch is a local context, and only the
 * viewability branch fills it in.
 */
package app.tasks3

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.a.CameraView
import androidx.core.widget.NestedScrollView
import app.analytics.AnalyticsTracker
import app.bridge2.ErrorLogger
import app.base2.BaseBottomSheetDialog
import app.pack.MonotonicClock
import app.context.AppContextWrapper
import app.dialog7.SaveCancelDialog
import dynamicfeature.DownloadState
import app.dratetro.DynamicLoadRegistry
import app.filedata.AppSettings
import app.filedata.FileDataRepo.StorageRepositoryCompanion
import app.logging.Logger2
import app.misc.MiscUtils
import app.numbers.FloatUtils
import app.pack.FeedbackLogUploadTask
import app.dratetro.FileCounts
import app.dratetro.ReaderEntryTask
import progress.ConvertProgressDialog
import app.restore.RestoreRepo
import app.screen.ScreenController
import app.splashad.SplashAdManager
import app.tracking.DurationStat
import app.tracking.StatSender
import app.tracking.ThresholdStat
import app.tracking.ViewabilityTracker
import app.ui2.KeyboardShowRunnable
import com.my.target.B_2
import com.my.target.l_2
import io.flutter.plugin.platform.m_2
import lib.zj.pdfeditor.PDFPageView
import lib.zj.pdfeditor.PDFReaderView
import pdf.textedit.InitTextEditTask
import pdf.textedit.InsertTextTask
import pdf.textedit.PasteTextTask
import pdf.textedit.PdfTextEditorHelper
import zalrorio.scan.pdf.scanner.free.ad.ShowingAdAppOpenActivity
import zalrorio.scan.pdf.scanner.free.feedback.FeedbackManager
import zalrorio.scan.pdf.scanner.free.logic.ca.CaLauncher
import zalrorio.scan.pdf.scanner.free.logic.removebg.HandWritingTask
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgManager
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.main.tools.dratetro.DrateTroSingleResultActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFScrollHandle
import zalrorio.scan.pdf.scanner.free.subscribe.GuidePlanLSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page2PlanXNewSubscribeActivity
import zalrorio.scan.pdf.scanner.free.view.FakeLoadingProgressBar
import zalrorio.scan.pdf.scanner.free.view.GradientBlueTextView
import zalrorio.scan.pdf.scanner.free.view.MinWidthTextView
import java.lang.ref.WeakReference

/**
 * Holds an untyped target and a kind code. Kinds 0 to 28 each have their own branch, and any other
 * value falls through to the feedback log upload branch.
 */
class TaskRunnable(
    val target: Any,
    val kind: Int
) : Runnable {
    override fun run() {
        // Only kind 3 assigns this, from the tracked view; everywhere else it stays null.
        var context: Context? = null
        when (kind) {
            0 -> {
                val dialog = target as WatermarkDialog
                val editText = dialog.editText
                if (editText != null) {
                    val activity = dialog.activity
                    try {
                        // The keyboard runnable is posted with a 200 ms delay rather than run now,
                        // and any exception from posting is printed instead of thrown.
                        editText.postDelayed(KeyboardShowRunnable(editText, activity, 1), 200L)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            1 -> {
                val holder = target as com.my.target.b
                val dialog = holder.b
                if (dialog != null) {
                    dialog.a(true)
                    holder.b = null
                }
            }
            2 -> {
                val provider = target as B_2
                // The sequence runs only while the flag is set, and the flag is cleared
                // afterwards, so running this again does nothing until something sets it again.
                if (provider.o) {
                    provider.k()
                    val client = provider.d
                    client.e(false)
                    client.f()
                    provider.o = false
                }
            }
            3 -> {
                val loader = target as ViewabilityTracker
                // Seconds since tracking started, as a float: 2500 ms after startTime gives 2.5.
                val elapsed = (SystemClock.elapsedRealtime() - loader.startTime) / 1000.0f
                val ref = loader.viewReference
                var viewValue = 0.0
                // The view is held weakly; if it has been collected, viewValue stays 0.0 and
                // context stays null.
                val viewObj = if (ref != null) ref.get() else null
                if (viewObj != null) {
                    viewValue = l_2.a(viewObj)
                    context = viewObj.context
                }
                val pendingList = loader.pendingStats
                val timedList = loader.timedStats
                if ((pendingList.stats as ArrayList<*>).isNotEmpty() || (timedList.stats as ArrayList<*>).isNotEmpty()) {
                    // With no live view there is no context to send with, so stats are neither
                    // evaluated nor sent.
                    if (context != null) {
                        val toShow = ArrayList<Any>()

                        // Drain pending stats from the end while their show time has been reached.
                        while (true) {
                            val pending = pendingList.stats as ArrayList<*>
                            if (pending.isEmpty()) break
                            val lastIdx = pending.size - 1
                            val lastEntry = pending[lastIdx] as ThresholdStat
                            val comparison = FloatUtils.compare(lastEntry.showTime, elapsed)
                            // The list is consumed from its tail, and draining stops at the first
                            // tail entry whose comparison returns 1. Entries before it wait for a
                            // later run even if they are already due.
                            if (comparison == 1) break
                            // Every entry popped here leaves the list for good, whether or not it
                            // ends up in toShow.
                            val removedEntryA = pending.removeAt(lastIdx) as ThresholdStat

                            val requiredValue = removedEntryA.minVisiblePercent
                            val isAsyncMode = removedEntryA.fireWhenVisible
                            val isVisible = requiredValue <= viewValue
                            // An entry is kept when fireWhenVisible matches whether the view meets
                            // minVisiblePercent. With a threshold of 50 and a measured 60, a
                            // fireWhenVisible entry is sent and the other kind is dropped; with a
                            // measured 40 it is the other way round.
                            if ((isVisible && isAsyncMode) || (!isVisible && !isAsyncMode)) {
                                toShow.add(removedEntryA)
                            }
                        }

                        val statIterator = (timedList.stats as ArrayList<*>).iterator()
                        while (statIterator.hasNext()) {
                            val existingEntry = statIterator.next() as DurationStat
                            val existingTrigger = existingEntry.minVisiblePercent
                            val visibleSince = existingEntry.visibleSince
                            val registerOnly = visibleSince < 0.0f
                            // Dropping below the threshold restarts the timer by setting the -1
                            // sentinel, so the duration must be met again in one continuous
                            // stretch.
                            if (viewValue < existingTrigger) {
                                existingEntry.visibleSince = -1.0f
                                continue
                            }
                            // The first run at or above the threshold only records when visibility
                            // began; the duration is checked on later runs.
                            if (registerOnly) {
                                existingEntry.visibleSince = elapsed
                                continue
                            }
                            val deltaElapsed = elapsed - visibleSince
                            // Still waiting while elapsed - visibleSince compares as -1 against
                            // duration. With visibleSince 2.0, elapsed 3.5 and duration 1.0, the
                            // delta of 1.5 passes.
                            if (FloatUtils.compare(deltaElapsed, existingEntry.duration) == -1) continue
                            val isStackedFlag = existingEntry.reportable
                            if (isStackedFlag) toShow.add(existingEntry)
                            // Once its duration is met, a stat is removed even when it is not
                            // reportable, so it is never evaluated again.
                            statIterator.remove()
                        }
                        if (toShow.isNotEmpty()) {
                            StatSender.instance.send(toShow, null, pendingList.source, 1, context)
                        }
                        // Returning here skips the reset below, which applies only when no context
                        // was found.
                        return
                    }
                    // Without a view, the duration stats start over.
                    val statIterator = (timedList.stats as ArrayList<*>).iterator()
                    while (statIterator.hasNext()) {
                        (statIterator.next() as DurationStat).visibleSince = -1.0f
                    }
                }
            }
            4 -> {
                val banner = target as m_2
                banner.e(false)
            }
            5 -> {
                val view = target as CameraView
                val focusView = view.focusView
                focusView.visibility = 4
            }
            6 -> {
                val dialog = target as ConvertProgressDialog
                dialog.dismiss()
            }
            7 -> {
                val failed = target as DownloadState.DownloadFailed
                val listeners = DynamicLoadRegistry.listeners
                // Every registered listener is told of the failure, in the registry's iteration
                // order.
                for (listener in listeners) {
                    listener.onDownloadFailed(failed)
                }
            }
            8 -> {
                val activity = target as DrateTroSingleResultActivity
                activity.lottieView?.visibility = View.VISIBLE
                // The listener is attached before playAnimation so it is in place when playback
                // begins.
                activity.lottieView?.addAnimatorListener(ReaderEntryTask(activity))
                activity.lottieView?.playAnimation()
            }
            9 -> {
                val reg = target as FileCounts.StateTask
                // Sets the task's state to 3; this branch does nothing else.
                reg.setState(3)
            }
            10 -> {
                target as PDFReaderView
            }
            11 -> {
                val activity = target as ShowingAdAppOpenActivity
                Logger2.d("", "")
                activity.finishShowing()
            }
            12 -> {
                val handler = target as PDFPageView.PageCallback
                handler.pageView.refreshPage()
            }
            13 -> {
                val task = target as InitTextEditTask
                // The callback is cleared before it runs, so it fires at most once even if it
                // triggers this path again.
                task.controller.onReadyCallback?.let {
                    task.controller.onReadyCallback = null
                    it.run()
                }
            }
            14 -> {
                val task = target as InsertTextTask
                val sessionEntry = task.controller
                val manager = sessionEntry.pageListener
                // Does nothing when no page listener is set.
                manager?.onTextInserted()
            }
            15 -> {
                val task = target as PasteTextTask
                val owner = task.editor
                // Recomputes the editor's selection rectangles from its current state.
                owner.updateSelectionRects()
            }
            16 -> {
                val owner = target as PdfTextEditorHelper.EditorOwner
                val helper = owner.editor
                // Handle rects are emptied first; updateSelectionRects below recomputes them from
                // the new selection.
                helper.startHandleRect.setEmpty()
                helper.endHandleRect.setEmpty()
                val selectedWordRects = helper.selectedRects
                // The selection is rebuilt from scratch each run, so stale rects never carry over.
                selectedWordRects.clear()
                val targetRect = helper.selectEndRect
                val pageRect = helper.selectStartRect
                for (idx in helper.blockRects.indices) {
                    val wordRect = helper.blockRects[idx]
                    // A block is selected when it spans vertically between the start handle's
                    // center and the end handle's center. With a start centerY of 100 and an end
                    // centerY of 300, a block with top 280 and bottom 320 is included.
                    if (wordRect.bottom >= pageRect.centerY() && wordRect.top <= targetRect.centerY()) {
                        // Copies go into the preallocated rect at the same index, so
                        // blockRectCopies needs at least as many entries as blockRects. The
                        // original block rects are never trimmed.
                        val dest = helper.blockRectCopies[idx]
                        dest.set(wordRect)
                        selectedWordRects.add(dest)
                    }
                }
                if (selectedWordRects.isNotEmpty()) {
                    val first = selectedWordRects.first()
                    val last = selectedWordRects.last()
                    // Only the ends are trimmed: the first line starts at the start handle's left
                    // and the last ends at the end handle's right, while middle lines keep their
                    // full width.
                    first.left = pageRect.left
                    last.right = targetRect.right
                }
                helper.updateSelectionRects()
                // Invalidating after the rect update makes the page redraw with the new selection.
                helper.pageView.invalidate()
            }
            17 -> {
                val bar = target as FakeLoadingProgressBar
                // Advances the bar's displayed progress by one step through its own method.
                bar.updateProgress()
            }
            18 -> {
                val view = target as GradientBlueTextView
                // Triggers a new measure and layout pass for the text view.
                view.requestLayout()
            }
            19 -> {
                val view = target as MinWidthTextView
                view.requestLayout()
            }
            20 -> {
                val handle = target as PDFScrollHandle
                // Without a PDF view attached, nothing is changed.
                if (handle.pdfView != null) {
                    if (handle.isHandleShown()) {
                        val stateFlag = handle.alignedEnd
                        // A shown handle that is not end-aligned is moved back to x = 0 before it
                        // is re-aligned below.
                        if (stateFlag != null && !stateFlag) {
                            handle.setX(0.0f)
                        }
                    }
                    val existing = handle.handleImage
                    if (existing != null) {
                        // The old image is removed first so repeated runs never stack several
                        // handle images.
                        handle.removeView(existing)
                    }
                    val image = ImageView(handle.context)
                    handle.handleImage = image
                    image.setImageResource(2131231647)
                    val ctx = handle.viewContext
                    // API 24 added a locale list; older versions fall back to the single
                    // deprecated locale field.
                    val localeObj = if (Build.VERSION.SDK_INT >= 24) {
                        ctx.resources.configuration.locales.get(0)
                    } else {
                        @Suppress("deprecation")
                        ctx.resources.configuration.locale
                    }
                    val layoutDir = TextUtils.getLayoutDirectionFromLocale(localeObj)
                    // For a right-to-left layout direction the image hugs the start edge,
                    // otherwise the end edge.
                    if (layoutDir == 1) {
                        image.scaleType = ImageView.ScaleType.FIT_START
                    } else {
                        image.scaleType = ImageView.ScaleType.FIT_END
                    }
                    val frameParams = FrameLayout.LayoutParams(-1, -2)
                    frameParams.gravity = 8388629
                    handle.addView(image, frameParams)
                    // Marks the handle as end-aligned, which is the state checked near the top of
                    // this branch on a later run.
                    handle.alignedEnd = true
                    val currentParams = handle.getLayoutParams() as FrameLayout.LayoutParams
                    // New params keep the current width and height and change only the gravity.
                    val updatedParams = FrameLayout.LayoutParams(
                        currentParams.width, currentParams.height,
                        8388661
                    )
                    handle.setLayoutParams(updatedParams)
                }
            }
            21 -> {
                val controller = target as ScreenController
                controller.onDelayedRefresh()
            }
            22 -> {
                val holder = target as SaveCancelDialog
                val saver = holder.actionCallback!!
                // Throws if no action callback is set, because of the non-null assertion.
                saver.controller.setActive(true)
            }
            23 -> {
                val view = target as NestedScrollView
                // For an empty scroll view the index is -1 and getChildAt returns null, so no
                // scroll happens.
                val lastChild = view.getChildAt(view.childCount - 1)
                if (lastChild != null) {
                    val childBottom = lastChild.bottom
                    val offsetY = view.paddingBottom + childBottom
                    val scrollTarget = 0 - view.scrollX
                    // Scrolls to the very bottom and back to x = 0. With a child bottom of 1200,
                    // padding of 40 and scrollY of 500, dy is 740.
                    view.smoothScrollBy(scrollTarget, offsetY - view.scrollY)
                }
            }
            24 -> {
                val dialog = target as BaseBottomSheetDialog
                if (dialog.isShowing) {
                    dialog.onWindowReady()
                }
            }
            25 -> {
                val act = target as AppContextWrapper
                val startTime = act.adWaitTime
                if (startTime > 0L) {
                    // Integer division truncates: an ad wait of 3500 ms logs splash_back_3.
                    val seconds = startTime / 1000
                    AnalyticsTracker.log("splash", "splash_back_" + seconds)
                }
                val sessionStart = act.launchTime
                if (sessionStart > 0L) {
                    var currentMillis = System.currentTimeMillis()
                    val lastTime = MonotonicClock.lastTime
                    // Keeps the shared clock strictly increasing: if wall time has not moved past
                    // the last value, the last value plus 1 ms is used instead.
                    if (currentMillis > lastTime) {
                        MonotonicClock.lastTime = currentMillis
                    } else {
                        currentMillis = lastTime + 1L
                        MonotonicClock.lastTime = currentMillis
                    }
                    val elapsedMillis = currentMillis - act.launchTime
                    val loadingDuration = act.adWaitTime
                    // Time since launch minus time spent waiting for the ad. Launch at 1000, now
                    // 9000 and an ad wait of 2000 give 6000.
                    val nonAdWaitDuration = elapsedMillis - loadingDuration
                    val staleness: String
                    // Ranges are tested in order, so exactly 5000 falls in A and exactly 10000 in
                    // B; negative values and anything above 15000 land in D.
                    if (nonAdWaitDuration in 0L..5000L) {
                        staleness = "A"
                    } else if (nonAdWaitDuration in 5000L..10000L) {
                        staleness = "B"
                    } else if (nonAdWaitDuration in 10000L..15000L) {
                        staleness = "C"
                    } else {
                        staleness = "D"
                    }
                    val adWaited = if (loadingDuration > 0L) "Y" else "N"
                    // Checked in priority order: ads disabled, then loaded, then still loading,
                    // otherwise fail.
                    val adOutcome = when {
                        !FeedbackManager.getInstance().isAdEnabled(act) -> "close"
                        SplashAdManager.getInstance(act).isAdLoaded(act) -> "success"
                        SplashAdManager.getInstance(act).isLoading -> "loading"
                        else -> "fail"
                    }
                    // For example, with an ad wait, a loaded ad and a 6000 ms gap, the name is
                    // splash_ad_Y_success followed by the ad tag and _B.
                    val eventName = "splash_ad_" + adWaited + "_" + adOutcome + act.getAdTag() + "_" + staleness
                    AnalyticsTracker.log("splash", eventName)
                }
                if (AppSettings.getInstance(act).needsOnboarding()) {
                    // Onboarding takes over; this branch neither opens the main screen nor
                    // finishes the activity.
                    act.canJump = false
                    act.openOnboarding()
                } else {
                    try {
                        act.getWindow().setFlags(2048, 2048)
                    } catch (exc: Exception) {
                        ErrorLogger.log("wsffnf", exc)
                    }
                    val adPlayed = FeedbackManager.getInstance().isAdEnabled(act) && SplashAdManager.getInstance(act).isAdLoaded(act)
                    var showDailyUpgrade: Boolean
                    if (AppSettings.getInstance(act).isPromoEnabled()) {
                        FeedbackManager.getInstance()
                        val repo = RestoreRepo.getInstance()
                        val hasPendingBackup = repo.hasPendingBackup(act)
                        // The upgrade screen is offered only when promos are enabled, no backup is
                        // pending, no splash ad played and the app was not launched externally.
                        showDailyUpgrade = !hasPendingBackup && !adPlayed && !act.isExternalLaunch()
                    } else {
                        showDailyUpgrade = false
                    }
                    MainActivity.start(
                        act,
                        0,
                        act.isExternalLaunch(),
                        showDailyUpgrade,
                        0,
                        act.getLaunchExtra(),
                        34
                    )
                    if (showDailyUpgrade) {
                        MiscUtils.entranceType = 9
                        val profile = StorageRepositoryCompanion.getInstance(act).profile.path
                        // Launched after MainActivity.start, so it opens on top of the main
                        // screen.
                        CaLauncher.launch(act, profile, null, false, false, 252)
                    }
                    // The wrapper finishes only on the non-onboarding path, after the next screens
                    // have been started.
                    act.finish()
                }
            }
            26 -> {
                val task = target as HandWritingTask
                // Callbacks are held weakly by key; a missing entry or a collected callback means
                // nobody is notified.
                val activityRef = RemoveBgManager.callbacks.get(task.key) as WeakReference<RemoveBgManager.Callback>?
                if (activityRef != null) {
                    val ref = activityRef.get()
                    // Delivers a null result to the waiting callback.
                    ref?.onResult(null)
                }
            }
            27 -> {
                val expansionView = target as GuidePlanLSubscribeActivity
                val closeIcon = expansionView.ivClose
                // Makes the close icon visible on the subscribe screen.
                closeIcon.visibility = View.VISIBLE
            }
            28 -> {
                val act = target as Page2PlanXNewSubscribeActivity
                val countdownView = act.countdownView
                // Shows the countdown view if it exists.
                countdownView?.visibility = View.VISIBLE
            }
            else -> {
                // Any kind code without a branch above lands here, so it must come with this task
                // type.
                val task = target as FeedbackLogUploadTask
                // A cancelled task does nothing.
                if (!task.cancelled) {
                    val wrapper = task.word
                    val feedback = wrapper.m
                    val logs = feedback.b_4
                    val lastEntry = logs.h
                    if (lastEntry != null) {
                        try {
                            // Exceptions from this call are swallowed, so a failure leaves no
                            // trace.
                            wrapper.o(lastEntry)
                        } catch (ignored: Exception) {
                        }
                    }
                }
            }
        }
    }
}
