/*
 * Packs many unrelated deferred actions into one Runnable class, so a call site can post one small
 * object to a view, handler or executor. The int type picks a branch in run(), and first and
 * second are untyped payloads that the branch casts to the classes it needs. The pair a caller
 * passes must therefore match the branch exactly, or run() throws ClassCastException. Many
 * branches only forward the payloads to one method; the event, metrics, URL and text-editor cases
 * do their work inline.
 */
package app.debug.click

import Rb.l_2
import app.adcontext.AdContextSender
import tracking.UrlResolveTask
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.Base64
import android.util.Pair
import android.view.WindowInsets
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.bridge2.ErrorLogger
import app.compat.GradientSpan
import app.ui.click.FeedbackBannerView
import app.upgrade2.UpgradeHelper
import app.wps.preview.BaseWpsActivity
import callbacks.HelperCallback
import com.facebook.appevents.a_2
import com.facebook.appevents.c_2
import com.facebook.appevents.g_2
import com.facebook.appevents.j_2
import com.facebook.appevents.o_2
import com.google.android.spw.edit.wp.util.DocxCreateUtil
import com.google.android.spw.system.beans.pagelist.APageListView
import com.inmobi.ads.AdMetaInfo
import com.inmobi.media.E6
import com.inmobi.media.S0_2
import com.inmobi.media.U3_2
import com.inmobi.media.V8_2
import com.inmobi.media.Yd
import com.inmobi.media.ec_2
import com.inmobi.media.f2_2
import com.inmobi.media.k_2
import com.inmobi.media.q8_2
import com.inmobi.media.t1_2
import com.inmobi.media.ub_2
import com.inmobi.media.we_2
import com.my.target.H_2
import com.my.target.s_2
import components.ProviderSet
import app.list.ListController
import fensatix.CrashReportGuard
import dialogs.ConfirmDialog
import events.EventProcessor
import androidx.core.content.res.ResourcesCompat
import inject.ValueProvider
import listeners.EventSource
import listeners.ListenerTask
import app.util.ListHelper
import D4.a_2 as Log2
import pdf.textedit.BlockEntity
import pdf.textedit.DeleteBlockTask
import pdf.textedit.EditMode
import pdf.textedit.FetchImageAnnotationsTask
import pdf.textedit.ImageBlockEntity
import pdf.textedit.InsertImageTask
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.logic.removebg.ImageLoader
import zalrorio.scan.pdf.scanner.free.logic.removebg.WatermarkRemover
import zalrorio.scan.pdf.scanner.free.subscribe.GuideSubscribeActivity
import player.SourceList
import source.PeriodSource
import tasks.TaskExecutor
import java.io.File
import java.nio.charset.StandardCharsets
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs one of several deferred actions, selected by [type], on [first] and [second].
 */
class DeferredActionRunnable : Runnable {
    /**
     * Selects the branch in run(). Values 0 to 28 each have a case; any other value, negative or
     * larger, falls to the else branch, which expects a GuideSubscribeActivity and a TextView.
     */
    val type: Int
    /**
     * Payloads are fixed at construction and cast only when run() executes, so a wrong type
     * surfaces at run time, not when the runnable is built.
     */
    val first: Any?
    val second: Any?

    constructor(type: Int, first: Any?, second: Any?) {
        this.type = type
        this.first = first
        this.second = second
    }

    /**
     * Work for type 22. It does nothing when CrashReportGuard shields g_2. Otherwise it adds the
     * event while holding the lock on g_2.c, then either calls g_2.d at once or, if g_2.e is still
     * null, schedules g_2.f after 15 seconds and stores the handle in g_2.e so later calls do not
     * schedule again. Any Throwable goes to CrashReportGuard instead of escaping run().
     */
    private fun addAppEvent() {
        val accessTokenAppId = first as a_2
        val appEvent = second as c_2
        if (!CrashReportGuard.isObjectCrashShielded(g_2::class.java)) {
            try {
                val collection = g_2.c
                synchronized(collection) {
                    // Because of the ?., nothing is added when d returns null for this key.
                    collection.d(accessTokenAppId)?.a(appEvent)
                }
                if (com.facebook.appevents.k_2.a_2.d() != j_2.EXPLICIT_ONLY && g_2.c.c() > g_2.b) {
                    g_2.d(o_2.EVENT_THRESHOLD)
                } else if (g_2.e == null) {
                    // flush later when the threshold is not reached
                    g_2.e = g_2.d.schedule(g_2.f, 15L, TimeUnit.SECONDS)
                }
            } catch (e: Throwable) {
                CrashReportGuard.handleThrowable(e, g_2::class.java)
            }
        }
    }

    /**
     * Needed for the ArrayList casts of types 25 to 27, whose element types cannot be checked at
     * run time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (type) {
            // The banner object is not stored, so this branch's only effect is whatever the
            // FeedbackBannerView constructor does with the layout.
            0    -> FeedbackBannerView((first as DebugLayoutDialog).activity, second as RelativeLayout, true)
            1    -> DocxCreateUtil.d(first as DocxCreateUtil.Callback, second as File)
            2    -> {
                val listController = (first as SourceList.ForwardingListener).owner.listController
                // second must be a Pair of an Int and a PeriodSource.PeriodId; for example,
                // Pair(3, id) calls onPeriodEvent(3, id).
                val pair = second as Pair<*, *>
                listController.onPeriodEvent(pair.first as Int, pair.second as PeriodSource.PeriodId)
            }
            3    -> {
                val listenerTask = first as ListenerTask
                val listener = listenerTask.listener
                listener.owner.dispatcher.dispatch(second as EventSource.Event)
            }
            4    -> {
                val item = first as ListController.ListItem
                // The item carries its own index, so it is applied at the position it was created
                // for, even if the list has changed since.
                val position = item.index
                (second as ListController).applyItem(position, item.value)
            }
            5    -> {
                val activity = first as BaseWpsActivity
                // A finishing or destroyed activity, or one whose page list is not ready, drops
                // the bind; nothing here retries it.
                if (!activity.isFinishing && !activity.isDestroyed && activity.isPageListReady()) {
                    activity.bindPageList(second as APageListView)
                }
            }
            6    -> (first as ResourcesCompat.FontCallback).onFontRetrieved(second as Typeface)
            7    -> {
                val activity: Activity = first as FragmentActivity
                val helper = second as UpgradeHelper
                // The update check is skipped for a destroyed or finishing activity.
                if (!activity.isDestroyed && !activity.isFinishing) {
                    helper.getUpdateManager().checkUpdate(activity, HelperCallback(helper, 12))
                }
            }
            8    -> {
                val providerSet = first as ProviderSet
                val provider = second as ValueProvider
                // The lock keeps the null check and the add together. Before values exists,
                // providers wait unevaluated in pending; after that, each is evaluated at once
                // with get() and its result appended.
                synchronized(providerSet) {
                    if (providerSet.values == null) {
                        providerSet.pending.add(provider)
                    } else {
                        providerSet.values!!.add(provider.get())
                    }
                }
            }
            9    -> {
                val callable = first as Callable<*>
                val task = (second as TaskExecutor.ExecutorCallback).owner
                // The callable runs on whichever thread runs this runnable. Its result goes to
                // complete and any Exception goes to fail; an Error still propagates.
                try {
                    task.complete(callable.call())
                } catch (e: Exception) {
                    task.fail(e)
                }
            }
            10   -> {
                val dialog = first as ConfirmDialog
                val items = dialog.items
                val selectedItem = dialog.selectedItem
                // Scrolls only when the selection is in the list. With duplicates, indexOf picks
                // the first match.
                if (items.contains(selectedItem)) {
                    (second as RecyclerView).scrollToPosition(dialog.items.indexOf(selectedItem))
                }
            }
            11   -> {
                val eventName = first as String
                val appEvent = second as c_2
                // As in addAppEvent, a shielded class makes this a no-op, and failures go to
                // CrashReportGuard.
                if (!CrashReportGuard.isObjectCrashShielded(EventProcessor::class.java)) {
                    try {
                        EventProcessor.instance.process(eventName, appEvent)
                    } catch (e: Throwable) {
                        CrashReportGuard.handleThrowable(e, EventProcessor::class.java)
                    }
                }
            }
            // Cases 12 to 21 only cast both payloads and pass them to a static method of the named
            // class; all the work happens in those methods.
            12   -> E6.a(first as E6, second as f2_2)
            13   -> S0_2.c(first as S0_2, second as ec_2)
            14   -> U3_2.b(first as WindowInsets, second as Context)
            15   -> V8_2.C(first as V8_2, second as AdMetaInfo)
            16   -> ec_2.b(first as ec_2, second as String)
            17   -> q8_2.a(first, second as q8_2)
            18   -> t1_2.b(first as k_2, second as String)
            19   -> ub_2.b(first as l_2<*, *>, second as ub_2)
            20   -> we_2.a(first as we_2, second as Yd)
            21   -> we_2.b(first as we_2, second as MutableMap<*, *>)
            22   -> addAppEvent()
            23   -> {
                val metrics = first as H_2
                val jsonObject = JSONObject()
                try {
                    // Each entry of metrics.a becomes a top-level key, with its key cast to
                    // String. "events" is put afterward, so it replaces any key of that name from
                    // metrics.a.
                    for (entry in metrics.a.entries) {
                        jsonObject.put(entry.key as String, entry.value)
                    }
                    val events = JSONArray()
                    jsonObject.put("events", events)
                    // Example: a = {x=1} and b = {c=2} gives
                    // {"x":1,"events":[{"type":"c","value":2}]}.
                    for (entry in metrics.b.entries) {
                        val event = JSONObject()
                        event.put("type", entry.key)
                        event.put("value", entry.value)
                        events.put(event)
                    }
                } catch (e: Throwable) {
                }
                // If an exception occurs partway through, whatever was already put is still logged
                // and sent.
                val message = jsonObject.toString()
                Log2.e(null, "MetricMessage: Send metrics message - \n " + message)
                // The JSON text is encoded as UTF-8, then Base64 with flags 0, and sent using
                // second as the Context.
                val encoded = Base64.encodeToString(message.toByteArray(StandardCharsets.UTF_8), 0)
                AdContextSender(8).send(second as Context, "https://ad.mail.ru/sdk/ms/", encoded, null)
            }
            24   -> {
                val task = first as UrlResolveTask
                val request = task.request
                // A null request means this task has already run, so a repeat run does nothing.
                if (request != null) {
                    val resolvedUrl = second as String
                    val empty = TextUtils.isEmpty(resolvedUrl)
                    val session = request.session
                    if (!empty) {
                        s_2.a(request.context, session, resolvedUrl)
                    } else {
                        session.errorReporter.report(2, 1, 7004, "resolvedUrl is empty, url=" + request.url)
                    }
                    // Both outcomes remove the session from s_2.a and clear the request, so the
                    // task works only once.
                    s_2.a.remove(session)
                    task.request = null
                }
            }
            25   -> {
                val task = first as DeleteBlockTask
                // The list is replaced, not merged, and the page is redrawn to show it.
                task.editor.blocks = second as ArrayList<BlockEntity>
                task.editor.pageView.invalidate()
            }
            26   -> {
                val task = first as FetchImageAnnotationsTask
                task.editor.imageBlocks = second as ArrayList<ImageBlockEntity>
                task.editor.pageView.invalidate()
            }
            27   -> {
                val task = first as InsertImageTask
                val blocks = second as ArrayList<ImageBlockEntity>
                // The editor leaves every edit state and resets to mode NONE before the new image
                // list is installed.
                task.editor.exitTextEdit()
                task.editor.exitBlockAdjust()
                task.editor.exitImageAdjust()
                task.editor.hideTextCursor()
                task.editor.setMode(EditMode.NONE)
                task.editor.imageBlocks = blocks
                // With a non-empty list, the entry that ListHelper.pick(blocks, 1) returns is
                // selected and the editor switches to ADJUST_IMAGE. A null pick leaves the mode at
                // NONE.
                if (!blocks.isEmpty()) {
                    val block = ListHelper.pick(blocks, 1) as ImageBlockEntity?
                    if (block != null) {
                        val editor = task.editor
                        editor.hasImageSelection = true
                        editor.pageView.imageSelected = true
                        block.selected = true
                        if (editor.mode == EditMode.ADJUST_TEXT_BLOCK) {
                            task.editor.exitBlockAdjust()
                        } else if (task.editor.mode == EditMode.EDIT_TEXT || task.editor.mode == EditMode.SELECT_TEXT) {
                            task.editor.exitTextEdit()
                            task.editor.hideTextCursor()
                            task.editor.pageView.editorView?.hideSoftInput()
                        }
                        task.editor.selectImage(block)
                        task.editor.setMode(EditMode.ADJUST_IMAGE)
                    }
                }
                // The redraw happens whether or not an image was selected.
                task.editor.pageView.invalidate()
            }
            // A null callback skips the call.
            28   -> (first as ImageLoader.ImageLoadCallback?)?.onResult(second as WatermarkRemover.RemoveResult)
            else -> {
                // Used for every type outside 0 to 28.
                val activity = first as GuideSubscribeActivity
                val tv = second as TextView
                try {
                    val text = activity.getString(R.string.set_into_day)
                    val ssb = SpannableString(text)
                    val textWidth = tv.paint.measureText(text)

                    // Falls back to 0 when the TextView has no layout yet, for example before it
                    // is measured.
                    val layoutStartX = tv.layout?.getPrimaryHorizontal(0) ?: 0f

                    val gradientColors = intArrayOf(
                        Color.parseColor("#86FFFD"),
                        Color.parseColor("#51D3FF"),
                        Color.parseColor("#6C8EFF")
                    )
                    // One gradient span covers the whole string. It is sized by the measured
                    // textWidth and offset by the layout start.
                    ssb.setSpan(
                        GradientSpan(gradientColors, textWidth, layoutStartX),
                        0, text.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tv.text = ssb
                } catch (e: Exception) {
                    // Any Exception is logged under a tag. The text is left unchanged, because it
                    // is assigned only as the last step.
                    ErrorLogger.logError("gsacgg", e)
                }
            }
        }
    }
}
