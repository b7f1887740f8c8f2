/*
 * Runs one deferred action, picked by kind, on a target object, so a single Runnable class can
 * carry many unrelated UI, settings, network and font-loading jobs. Both values are fixed at
 * construction, and each branch casts target to the type it needs, so a target of the wrong type
 * throws ClassCastException only when run() is called. Kinds 3 and 15 both read and write
 * AppSettings and persist their changes through PrefsManager. Kind 13 updates the static state of
 * AppIndexingSession, and kind 19 reports its result to a callback while holding a lock on the
 * loader.
 */
package app.anim

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Build
import android.os.Bundle
import android.os.Trace
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.emoji2.text.l_2

import com.inmobi.media.Ab_2
import com.inmobi.media.E6
import com.inmobi.media.G1_2
import com.inmobi.media.M1_2
import com.inmobi.media.ec_2
import com.inmobi.media.k_2
import com.inmobi.media.t1_2
import com.inmobi.media.v6_2
import com.inmobi.media.we_2
import com.inmobi.media.x1_2

import java.util.Locale

import org.json.JSONArray

import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCutAddCoverView
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import zalrorio.scan.pdf.scanner.free.view.zoomlayout.ZoomLayout
import zalrorio.scan.pdf.scanner.free.wps.widget.CursorHandleView
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterPicAdapter

import app.wps.preview.WpsExporter
import app.wps.preview.BaseWordPreviewActivity
import app.task2.ScanTask
import app.filedata.AppSettings
import app.home.HomeFragment
import app.fileutil.PrefsManager
import app.analytics.AnalyticsTracker
import app.textedit.ScrollHolder
import app.filter.SwitchTipController
import app.filter.TipViewHolder
import app.graphics.color.FontLoader
import app.graphics.color.FileMapper
import app.trace.TraceUtil
import app.scan.ViewFinder
import app.indexing.AppIndexingSession
import graph.RequestMethod
import fensatix.CrashReportGuard

class TaskRunnable(val target: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val h = target as AnimationHolder
                h.animator.start()
                h.show(h.view, 2000L)
            }
            1 -> (target as Runnable).run()
            2 -> (target as Toast).cancel()
            3 -> {
                val activity = (target as HomeFragment).getActivity()
                // The action runs only while the fragment has an activity and that activity is
                // resumed; otherwise nothing is logged or stored.
                if (activity != null && activity.isResumed) {
                    val instance = AppSettings.getInstance(activity)
                    // The cached flag starts as null and is filled once from the "pb_islsc"
                    // preference, which defaults to false, so the !! below always sees a value.
                    if (instance.isPremiumUser == null) {
                        instance.isPremiumUser = PrefsManager.getInstance(instance.context).getBoolean("pb_islsc", false)
                    }
                    // When the flag is false, this block logs which create path applies, chosen by
                    // isOsCheckPassed. It then sets the flag to true both in memory and in
                    // preferences, so later runs that read the flag skip this block.
                    if (!instance.isPremiumUser!!) {
                        if (AppSettings.getInstance(activity).isOsCheckPassed()) {
                            AnalyticsTracker.logAction("rate_export", "new_create")
                        } else {
                            AnalyticsTracker.logAction("rate_export", "old_create")
                        }
                        val settings = AppSettings.getInstance(activity)
                        settings.isPremiumUser = java.lang.Boolean.TRUE
                        PrefsManager.putBoolean2(PrefsManager.getInstance(settings.context), "pb_islsc", true)
                    }
                }
            }
            4 -> (target as MainActivity).promptShown = false
            5 -> {
                val zoomLayout = target as ZoomLayout
                // Integer division floors the centre: a measured width of 1081 gives a centerX of
                // 540. Both values are zero if the layout has not been measured yet.
                zoomLayout.centerX = zoomLayout.measuredWidth / 2
                zoomLayout.centerY = zoomLayout.measuredHeight / 2
            }
            6 -> {
                val activity = target as CaptureActivity
                activity.setCapturing(false)
            }
            7 -> CaptureCutAddCoverView.hideCover(target as CaptureCutAddCoverView)
            8 -> (target as BaseWordPreviewActivity).performDelayedAction()
            9 -> (target as WpsExporter).listener?.onEditStarted()
            10 -> (target as ScanTask).execute()
            11 -> (target as ScrollHolder).setScrolling(false)
            12 -> (target as AppCompatTextView).visibility = View.GONE
            13 -> {
                val appId = target as String
                // The whole request is skipped when CrashReportGuard.isTracked returns true for
                // AppIndexingSession. Any throwable raised inside is passed to CrashReportGuard
                // instead of escaping run().
                if (!CrashReportGuard.isTracked(AppIndexingSession::class.java)) {
                    try {
                        val eventBindings = Bundle()
                        val metadata = com.facebook.internal.a_2.a_3.a(com.facebook.e_2.a())

                        // extinfo is a JSON array of five strings in fixed positions: the device
                        // model; the value of metadata.a(), or an empty string; a literal "0"; "1"
                        // or "0" from ViewFinder.isAvailable(); and the locale as
                        // language_country, such as en_US.
                        val extInfo = JSONArray()
                        extInfo.put(Build.MODEL ?: "")
                        if (metadata?.a() != null) {
                            extInfo.put(metadata.a())
                        } else {
                            extInfo.put("")
                        }

                        extInfo.put("0")

                        extInfo.put(if (ViewFinder.isAvailable()) "1" else "0")

                        // The locale falls back to Locale.getDefault() when reading the
                        // configuration throws or yields null.
                        val locale = try {
                            com.facebook.e_2.a().resources.configuration.locale
                        } catch (e: Exception) {
                            null
                        } ?: Locale.getDefault()
                        extInfo.put(locale.language + "_" + locale.country)

                        eventBindings.putString("device_session_id", AppIndexingSession.getDeviceSessionId())
                        eventBindings.putString("extinfo", extInfo.toString())

                        // The POST goes to the appId followed by /app_indexing_session, formatted
                        // with Locale.US. The b_4 value of the result is read with optBoolean, and
                        // a null value counts as disabled.
                        val response = com.facebook.f_2(
                            null,
                            String.format(Locale.US, "%s/app_indexing_session", appId),
                            eventBindings,
                            RequestMethod.POST,
                            null,
                        ).c().b_4

                        // Only a true "is_app_indexing_enabled" turns indexing on and starts
                        // indexingService, if one is set; any other answer drops the pending
                        // session.
                        AppIndexingSession.indexingEnabled.set(response != null && response.optBoolean("is_app_indexing_enabled", false))
                        if (!AppIndexingSession.indexingEnabled.get()) {
                            AppIndexingSession.pendingSession = null
                        } else {
                            AppIndexingSession.indexingService?.startIndexing()
                        }
                        AppIndexingSession.busy = false
                    } catch (value: Throwable) {
                        CrashReportGuard.reportException(value, AppIndexingSession::class.java)
                    }
                }
            }
            14 -> {
                // Ends a drag: the flag is cleared before the listener hears of the release, and
                // invalidate then requests a redraw.
                val view = target as CursorHandleView
                view.dragging = false
                view.listener?.onHandleReleased()
                view.invalidate()
            }
            15 -> {
                val controller = target as SwitchTipController
                // When shouldShow() is false, nothing changes, and showTask is not posted again.
                if (controller.shouldShow()) {
                    controller.dismissed = true
                    val context = controller.context
                    val settings: AppSettings = AppSettings.getInstance(context)
                    // The factor goes up by one on each pass through this block and is stored both
                    // in cachedFactor and under "pi_fact_148". For example, a factor of 2 becomes
                    // 3.
                    val factor = settings.getFactor() + 1
                    settings.cachedFactor = factor
                    PrefsManager.getInstance(settings.context).putInt2("pi_fact_148", factor, false)
                    // Any running animation is cancelled before the view jumps to the first
                    // keyframe value, so the new animation starts from that position.
                    controller.animator?.cancel()
                    val kf = SwitchTipController.keyframes
                    val tipView = controller.tipView
                    // Values in dp are converted by multiplying by density, adding 0.5 and
                    // truncating, which rounds positive values to the nearest pixel. For example,
                    // 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, which truncates to 26 px.
                    tipView.translationY = (kf.first().second * context.resources.displayMetrics.density + 0.5).toInt().toFloat()
                    tipView.visibility = View.VISIBLE

                    // Copy keyframes with values converted from dp to pixels.
                    val keyframesPx = ArrayList<Keyframe>(kf.size)
                    for ((fraction, dp) in kf) {
                        keyframesPx.add(Keyframe.ofFloat(fraction, (dp * context.resources.displayMetrics.density + 0.5).toInt().toFloat()))
                    }
                    // The keyframes animate translationY over 1000 ms with an
                    // accelerate-decelerate curve. The animator is stored so that a later run can
                    // cancel it.
                    val holder = PropertyValuesHolder.ofKeyframe("translationY", *keyframesPx.toTypedArray<Keyframe>())
                    val animator = ObjectAnimator.ofPropertyValuesHolder(tipView, holder)
                    animator.setDuration(1000)
                    animator.interpolator = AccelerateDecelerateInterpolator()
                    animator.start()
                    controller.animator = animator
                    // Removing showTask before posting it keeps only one pending post, due 3000 ms
                    // from now.
                    controller.handler.removeCallbacks(controller.showTask)
                    controller.handler.postDelayed(controller.showTask, 3000)
                }
            }
            16 -> (target as TipViewHolder).hide()
            17 -> {
                val h = target as FilterPicAdapter.FilterViewHolder
                // The worker is stopped before loadTask is cleared, which leaves the holder with
                // no load task.
                h.worker.stop()
                h.loadTask = null
            }
            18 -> {
                // target is the activity's fully-drawn executor (a private class of the library);
                // its runnable is read and cleared by its name there. The runnable is cleared
                // after it runs, so a repeated post does nothing.
                val field = target.javaClass.getDeclaredField("currentRunnable").apply { isAccessible = true }
                val runnable = field.get(target) as Runnable?
                if (runnable != null) {
                    runnable.run()
                    field.set(target, null)
                }
            }
            19 -> {
                val loader = target as l_2.b
                synchronized(loader.d) {
                    // If h is already null when checked under the lock on d, the run returns
                    // without loading anything.
                    if (loader.h == null) return
                }
                try {
                    val fontInfo = loader.d()
                    val resultCode = fontInfo.resultCode
                    if (resultCode == 2) {
                        // Only takes the lock; the non-zero code is reported below.
                        synchronized(loader.d) {}
                    }
                    // Any non-zero result code, including 2, becomes a RuntimeException that the
                    // catch below turns into an onFailed call.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. (" + resultCode + ")")
                    }
                    // Two Trace sections nest here, and each is closed in a finally block, so the
                    // begin and end calls stay paired even when font creation or mapping throws.
                    val metadataRepo = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val fonts = arrayOf(fontInfo)
                        Trace.beginSection(TraceUtil.sectionName("TypefaceCompat.createFromFontInfo"))
                        val typeface = try {
                            FontLoader.impl.createFromFontInfo(loader.a, fonts, 0)
                        } finally {
                            Trace.endSection()
                        }
                        val byteBuffer = FileMapper.map(loader.a, fontInfo.uri)
                        // A missing typeface or a missing mapped buffer fails the load in the same
                        // way as a bad result code.
                        if (byteBuffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            androidx.emoji2.text.MetadataRepo.create(typeface, byteBuffer)
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is read again under the lock, so if h has been cleared in the
                    // meantime, no callback is made. loader.b() is called after either outcome.
                    synchronized(loader.d) {
                        val callback = loader.h
                        callback?.onLoaded(metadataRepo)
                    }
                    loader.b()
                } catch (th: Throwable) {
                    // Any throwable from the steps above, including one thrown by onLoaded,
                    // reaches onFailed under the same lock.
                    synchronized(loader.d) {
                        val callback = loader.h
                        callback?.onFailed(th)
                    }
                    loader.b()
                }
            }
            20 -> {
                val bar = target as ContentLoadingProgressBar
                bar.visibility = View.GONE
            }
            // Each remaining kind passes the target to a static method of the named class, and
            // kind 26 casts its target to k_2 before passing it to t1_2.b. Every kind not matched
            // above, including negative ones, ends in the x1_2 branch.
            21 -> Ab_2.b(target as Ab_2)
            22 -> E6.b(target as E6)
            23 -> G1_2.a(target as G1_2)
            24 -> M1_2.g(target as M1_2)
            25 -> ec_2.c(target as ec_2)
            26 -> t1_2.b(target as k_2)
            27 -> v6_2.c(target as v6_2)
            28 -> we_2.a(target as we_2)
            else -> x1_2.a(target as x1_2)
        }
    }
}
