/*
 * Runs one of many small deferred actions, chosen by the integer kind, so that one Runnable class
 * can be posted to executors and handlers for unrelated callers. Each branch casts target and
 * payload to the types its kind expects, so a mismatched pair fails with a ClassCastException when
 * the runnable runs, not when it is built. Some branches catch failures and only print or log
 * them. Others let failures propagate to the thread that runs the runnable. Kinds 3 and 15
 * delegate to the private helpers at the bottom.
 */
package app.dispatch4

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.compat.ActivityTracker
import app.crop.LoadingHelper
import app.lambda.Action
import app.lambda.Consumer
import app.pdf.thumbnail.PdfData
import app.pdf.thumbnail.PdfThumbnailCache
import app.zenmerex.EditorHelper
import app.debug.click.DeferredActionRunnable
import executor.ExecutorCallback
import app.wps.preview.BaseWpsActivity
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.media.E1_2
import com.inmobi.media.Ia_2
import com.inmobi.media.Ib_2
import com.inmobi.media.P0_2
import com.inmobi.media.S0_2
import com.inmobi.media.Yd
import com.inmobi.media.ob
import com.inmobi.media.s_2
import com.inmobi.media.ub_2
import com.inmobi.media.v6_2
import com.inmobi.media.we_2
import com.inmobi.media.z5_2
import fensatix.CrashReportGuard
import eventsupport.EventPayloads
import fbcore.LogBehavior
import fbcore.SdkException
import fbtracking.ViewObserver
import filters.FilterItem
import java.lang.ref.WeakReference
import java.util.ArrayList
import media.audio.AudioDecoderRenderer
import media.audio.AudioEvents
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.common.VideoSize
import media.sink.SinkController
import media.util.MediaLog
import org.json.JSONException
import org.json.JSONObject
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterAdjustment
import zalrorio.scan.pdf.scanner.free.logic.filter.FilterPicAdapter
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureActivity
import zalrorio.scan.pdf.scanner.free.logic.pick.PickPictureRepository
import zalrorio.scan.pdf.scanner.free.wps.widget.CursorHandleView
import playback.ScrollState
import androidx.media3.exoplayer.DecoderCounters
import player.PlaybackWorker
import player.PlayerException
import player.QueuedMessage
import rollouts.RolloutsListener
import rollouts.RolloutsSnapshot
import support.ListenerEvent

/**
 * In most branches target is the object acted on and payload is its argument, but in kind 7 the
 * payload is the object that receives the call and the target supplies its arguments.
 */
class DispatchRunnable(val kind: Int, val target: Any, val payload: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as RolloutsListener).onStateChanged(
                payload as RolloutsSnapshot
            )
            1 -> {
                // Every registered callback gets the resumed activity, and null entries are
                // skipped by the safe call.
                for (callback in (target as ActivityTracker).callbacks) {
                    callback?.onActivityResumed2(payload as Activity)
                }
            }
            2 -> {
                val message = payload as QueuedMessage
                target as PlaybackWorker
                try {
                    // waits until no other thread holds the message's lock
                    synchronized(message) {}
                    // The message is marked processed in the finally block, so it counts as
                    // processed whether or not handleMessage throws. Only a PlayerException is
                    // caught; it is logged and rethrown wrapped in an unchecked RuntimeException.
                    try {
                        message.target.handleMessage(message.type, message.payload)
                    } finally {
                        message.markProcessed(true)
                    }
                } catch (error: PlayerException) {
                    MediaLog.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", error)
                    throw RuntimeException(error)
                }
            }
            3 -> {
                applyBitmap()
            }
            4 -> {
                val audioEvents = target as AudioEvents
                val binding = audioEvents.callbacks.`this$0`
                binding.analytics.onAudioEnabled(
                    payload as DecoderCounters
                )
            }
            5 -> {
                val audioEvents = target as AudioEvents
                audioEvents.callbacks.`this$0`.analytics.onAudioDecoderReleased(
                    payload as String
                )
            }
            6 -> {
                val config = payload as AudioSink.AudioTrackConfig
                // The track config is not handled on this thread: it is posted again to the
                // events' handler as kind 3 of DeferredActionRunnable. Nothing is posted when that
                // handler is null.
                val audioEvents = (target as AudioDecoderRenderer.SinkCallbacks).`this$0`.events
                audioEvents.handler?.post(
                    DeferredActionRunnable(
                        3,
                        audioEvents,
                        config
                    )
                )
            }
            7 -> {
                // The pending update's code and value are applied to the controller passed as
                // payload.
                val update = target as SinkController.PendingUpdate
                val code = update.code
                (payload as SinkController).apply(
                    code,
                    update.value
                )
            }
            8 -> {
                val pickPictureActivity = target as PickPictureActivity
                val arrayList = payload as ArrayList<*>
                // The thumbnail strip scrolls only while the repository holds at least one
                // selected picture, and any failure is printed and swallowed so the picker keeps
                // running.
                try {
                    if (PickPictureRepository.holder.getInstance().selectedPictures().size > 0) {
                        val layoutManager: RecyclerView.LayoutManager? = pickPictureActivity.bottomViewThumbRCV.getLayoutManager()
                        val lastVisiblePosition = if (layoutManager is LinearLayoutManager) {
                            layoutManager.findLastVisibleItemPosition()
                        } else {
                            0
                        }
                        // If the last visible row is within 10 of the list size, for example row
                        // 95 with 100 items, it scrolls smoothly to index 99. Otherwise the list jumps
                        // there with zero offset. When the layout manager is not linear, the
                        // position counts as 0, so only lists under 10 items move.
                        if (Math.abs(lastVisiblePosition - arrayList.size) < 10) {
                            pickPictureActivity.bottomViewThumbRCV.smoothScrollToPosition(arrayList.size - 1)
                        } else if (layoutManager is LinearLayoutManager) {
                            layoutManager.scrollToPositionWithOffset(arrayList.size - 1, 0)
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            9 -> {
                val view = target as View
                val baseWpsActivity = payload as BaseWpsActivity
                try {
                    // Making the view focusable in touch mode first lets requestFocus succeed on
                    // views that were not focusable.
                    view.setFocusable(true)
                    view.setFocusableInTouchMode(true)
                    view.requestFocus()
                    val systemService = baseWpsActivity.getSystemService("input_method")
                    val inputMethodManager = systemService as InputMethodManager
                    // showSoftInput with flag 1 (SHOW_IMPLICIT) returns false when the request is
                    // not accepted, and the fallback toggles the keyboard with show flag 2
                    // (SHOW_FORCED) and no hide flags. restartInput then makes the input method
                    // rebind to the focused view.
                    if (!inputMethodManager.showSoftInput(view, 1)) {
                        inputMethodManager.toggleSoftInput(2, 0)
                    }
                    inputMethodManager.restartInput(view)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            10 -> {
                (target as PdfThumbnailCache.ThumbnailCallback).onResult(
                    payload as PdfData
                )
            }
            11 -> {
                val loadingHelper = target as LoadingHelper
                // The loading shows now, so finishing waits out its delay; nothing shows once
                // finishShow already ran.
                loadingHelper.delayPending = true
                if (!loadingHelper.finished) {
                    (payload as Action).invoke()
                }
            }
            12 -> {
                val context = target as Context
                val str = payload as String
                val sdk = com.facebook.e_2.a
                // The publish is skipped entirely while the guard reports the SDK object as
                // crashing, and any Throwable that escapes the inner block goes to the guard
                // instead of the caller.
                if (!CrashReportGuard.isCrashing(sdk)) {
                    try {
                        try {
                            val identifiers = com.facebook.internal.a_2.a_3.a(context)
                            val sharedPreferences = context.getSharedPreferences("com.facebook.sdk.attributionTracking", 0)
                            // The last ping time is stored under the payload string plus "ping",
                            // and a stored 0 means no ping has been recorded yet.
                            val pingKey = str + "ping"
                            val lastPing = sharedPreferences.getLong(pingKey, 0)
                            val installEvent: JSONObject = try {
                                EventPayloads.create(EventPayloads.ActivityType.MOBILE_INSTALL_EVENT, identifiers, com.facebook.appevents.i_2.a(context), com.facebook.e_2.e(context), context)
                            } catch (e: JSONException) {
                                throw SdkException("An error occurred while publishing install.", e)
                            }
                            val installReferrer = com.facebook.appevents.k_2.a_2.e()
                            // The referrer field is added only when one is available.
                            if (installReferrer != null) {
                                installEvent.put("install_referrer", installReferrer)
                            }
                            // The payload string also forms the request path; for example "123"
                            // gives "123/activities".
                            val graphPath = String.format("%s/activities", str)
                            val request = com.facebook.f_2.c_2.h(null, graphPath, installEvent, null)
                            // The timestamp is written and the log line emitted only when no
                            // earlier ping is stored and request.c() yields a null c. Otherwise
                            // the stored value is left unchanged.
                            if (lastPing == 0L && request.c().c == null) {
                                val edit = sharedPreferences.edit()
                                edit.putLong(pingKey, System.currentTimeMillis())
                                edit.apply()
                                com.facebook.internal.j_2.c.b(LogBehavior.APP_EVENTS, com.facebook.e_2.b_4, "MOBILE_APP_INSTALL has been logged")
                            }
                        } catch (e: Exception) {
                            // publishing the install is best-effort
                        }
                    } catch (th: Throwable) {
                        CrashReportGuard.handle(th, sdk)
                    }
                }
            }
            13 -> {
                val runnable = target as Runnable
                // Exceptions from the wrapped runnable go to the executor callback's onError,
                // while Errors are not caught here.
                try {
                    runnable.run()
                } catch (e: Exception) {
                    (payload as ExecutorCallback).`this$0`.onError(e)
                }
            }
            14 -> {
                val scrollState = target as ScrollState
                val binding = scrollState.callbacks.`this$0`
                val frameSize = payload as VideoSize
                // The size is stored on the binding before listeners are sent event 25, so any
                // listener that reads the binding sees the new size.
                binding.videoSize = frameSize
                val event = ListenerEvent(frameSize, 7)
                binding.listeners.sendEvent(25, event)
            }
            15 -> {
                notifyEvent()
            }
            16 -> {
                val view = target as View
                val observer = payload as ViewObserver
                // The guard skips the work while ViewObserver is flagged as crashing and receives
                // any Throwable that is thrown. Only EditText views reach the observer.
                if (!CrashReportGuard.isCrashing(ViewObserver::class.java)) {
                    try {
                        if (view is EditText) {
                            observer.process(view)
                        }
                    } catch (th: Throwable) {
                        CrashReportGuard.handle(th, ViewObserver::class.java)
                    }
                }
            }
            17 -> {
                val cursorHandleView = target as CursorHandleView
                // The handle is reset first; then its hide, repeat and show tasks are removed from
                // the handler, so no post of them that is still pending runs afterwards.
                cursorHandleView.reset()
                val handler = payload as Handler
                handler.removeCallbacks(cursorHandleView.hideTask)
                handler.removeCallbacks(cursorHandleView.repeatTask)
                handler.removeCallbacks(cursorHandleView.showTask)
            }
            18 -> {
                val filterAdjustment = target as FilterAdjustment
                val adapter = filterAdjustment.picAdapter
                // No filter is selected while the adapter is unset. Otherwise the selection uses
                // the item's filter type and the adjustment's current value.
                if (adapter != null) {
                    FilterPicAdapter.select(
                        adapter,
                        (payload as FilterItem).getFilterType(),
                        filterAdjustment.currentValue,
                        true,
                        24
                    )
                }
            }
            19 -> {
                val dialog = (target as FilterAdjustment).loadingDialog
                // The loading dialog, if one exists, is dismissed before the pending action runs.
                dialog?.dismiss()
                (payload as FilterAdjustment.PendingAction).perform()
            }
            20 -> {
                // ExtensionEmbeddingBackend.SplitListenerWrapper is internal to androidx.window: its
                // callback is read through its public getter by name and handed the split list.
                @Suppress("UNCHECKED_CAST")
                val callback = target!!.javaClass.getMethod("getCallback").invoke(target) as androidx.core.util.Consumer<ArrayList<*>>
                callback.accept(payload as ArrayList<*>)
            }
            21 -> {
                // Kinds 21 to 28 and the else branch pass target and payload straight to static
                // helpers of the ad SDK.
                E1_2.a(target as E1_2, payload as AdMetaInfo)
            }
            22 -> {
                Ia_2.a(target as Ia_2, payload as String)
            }
            23 -> {
                P0_2.b(target as S0_2, payload as WeakReference<*>)
            }
            24 -> {
                S0_2.a(target as S0_2, payload as Yd)
            }
            25 -> {
                S0_2.a(target as Context, payload as S0_2)
            }
            26 -> {
                ob.a(target as Consumer, payload as ub_2)
            }
            27 -> {
                s_2.b(target as z5_2, payload as Ib_2)
            }
            28 -> {
                v6_2.b(target as v6_2, payload as String)
            }
            else -> {
                // Any kind not matched above, including negative values, ends up here.
                we_2.b(target as we_2, payload as InMobiAdRequestStatus)
            }
        }
    }

    /**
     * Sets the bitmap while holding the helper's primary object as a lock, so this cannot
     * interleave with other code that synchronizes on the same object. An exception from
     * setImageBitmap is printed, not thrown.
     */
    private fun applyBitmap() {
        val editorHelper = target as EditorHelper
        val bitmap = payload as Bitmap
        val lock = editorHelper.primary
        val imageView = editorHelper.secondary as ImageView
        synchronized(lock) {
            try {
                imageView.setImageBitmap(bitmap)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * For kind 15, after the empty synchronized block returns, the counters are passed to
     * onVideoDisabled of the analytics reached through the scroll state's callbacks.
     */
    private fun notifyEvent() {
        val scrollState = target as ScrollState
        val stats = payload as DecoderCounters
        // waits until no other thread holds the counters' lock
        synchronized(stats) {}
        val callbacks = scrollState.callbacks
        callbacks.`this$0`.analytics.onVideoDisabled(stats)
    }
}
