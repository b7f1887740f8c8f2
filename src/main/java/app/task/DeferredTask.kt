/*
 * Runs one deferred action, chosen by the integer type given at construction, and casts the three
 * untyped arguments to whatever that branch expects. The branches are unrelated. They forward
 * media upstream-discard events, hand work to an executor or dispatcher, delegate to static
 * helpers, fit file names into list rows, cache a fetched gate-keeper list, send a message over a
 * channel, report statistic URLs, fire a one-shot ad listener, start PDF text selection, restore
 * editor images and toggle a reader's loading views. A type paired with the wrong arguments fails
 * with ClassCastException at the first cast, and only when the task runs.
 */
package app.task

import android.content.Context
import android.graphics.RectF
import android.os.Handler
import android.util.Pair
import app.bridge2.MethodChannelHandler
import app.presenter.ProgressViewHolder
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import app.function.NoArgFunction
import callbacks.UnaryFunction
import camera.CameraHolder
import collections.CollectionUtils
import com.facebook.internal.g_2
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.media.S0_2
import com.inmobi.media.l2_2
import com.inmobi.media.r2_2
import com.inmobi.media.v6_2
import com.inmobi.media.we_2
import com.my.target.T
import config.ConfigHolder
import app.action.CompressFileAdapter
import executor.ExecutorCallback
import executor.ExecutorHolder
import files.media.MediaFileModel
import kotlin.jvm.internal.Ref
import listener.ListenerTask
import listener.AttachActivityContinuation
import pdf.textedit.AdjustImageTask
import pdf.textedit.ImageBlockEntity
import pdf.textedit.PdfPage
import pdf.textedit.PdfView
import zalrorio.scan.pdf.scanner.free.main.tools.share.ToolsSharePDFFileAdapter
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.utils.setFittedText
import app.channel.MessageBus
import tracking.AdErrorCode
import tracking.AdEvent
import tracking.ServiceStatistic
import tracking.StatCallback
import tracking.StatClient
import tracking.StatUrlHelper
import app.dispatch4.DispatchRunnable as ExecuteRunnable
import app.logging.Logger2

/** Runs one of several deferred actions, selected by [type], on the three captured arguments. */
class DeferredTask(val type: Int, val arg1: Any?, val arg2: Any?, val arg3: Any?) : Runnable {

    /**
     * Arguments are cast only here, at execution time, so a mismatch surfaces when the runnable
     * runs rather than when it is constructed.
     */
    override fun run() {
        when (type) {
            // The Pair carries the window index first and the media period id second, and arg3 is
            // the load data, which is passed along unchanged.
            0 -> {
                val eventListener = (arg1 as PageBinder.PageBinderHolder).owner.eventListener
                val pair = arg2 as Pair<*, *>
                eventListener.onUpstreamDiscarded(pair.first as Int,
                        pair.second as MediaSource.MediaPeriodId,
                        arg3 as MediaLoadData)
            }
            // Only hands the config and continuation to the dispatcher owned by the listener
            // callback's owner, and does no work itself.
            1 -> {
                val listenerTask = arg1 as ListenerTask
                val owner = listenerTask.callback.owner
                owner.dispatcher.dispatch(arg2 as ConfigHolder, arg3 as AttachActivityContinuation)
            }
            // Wraps the runnable and its callback in a type-13 dispatch runnable, so the executor
            // receives the wrapper rather than the bare runnable.
            2 -> {
                (arg1 as ExecutorHolder).executor.execute(ExecuteRunnable(13, (arg2 as Runnable),
                        (arg3 as ExecutorCallback)))
            }
            // Cases 3 to 6 do nothing beyond casting all three arguments and passing them to a
            // static helper.
            3 -> S0_2.a(arg1 as S0_2, arg2 as NoArgFunction, arg3 as UnaryFunction)
            4 -> r2_2.a(arg1 as l2_2, arg2 as r2_2, arg3 as Handler)
            5 -> v6_2.d(arg1 as v6_2, arg2 as String?, arg3 as String?)
            6 -> we_2.a(arg1 as S0_2, arg2 as we_2?, arg3 as InMobiAdRequestStatus?)
            // Fits the file name to the label using the adapter's current query and the label's
            // width as measured at this moment.
            7 -> {
                val fileName = (arg1 as MediaFileModel).fileName
                val nameText = (arg2 as ProgressViewHolder).nameText
                val adapter = arg3 as CompressFileAdapter
                setFittedText(fileName, nameText, adapter.query, nameText.width.toFloat(), adapter.context)
            }
            // Stores the fetched gate-keeper JSON under the given key in a private preferences
            // file and records the fetch time, but only when the fetched list is non-empty.
            8 -> {
                val applicationId = arg1 as String
                val context = arg2 as Context
                val preferenceKey = arg3 as String
                val gateKeepers = g_2.a()
                // An empty fetch leaves both the stored copy and the timestamp untouched.
                if (gateKeepers.length() != 0) {
                    g_2.d(applicationId, gateKeepers)
                    context.getSharedPreferences("com.facebook.internal.preferences.APP_GATEKEEPERS", 0).edit().putString(preferenceKey, gateKeepers.toString()).apply()
                    g_2.e = System.currentTimeMillis()
                }
                // These two steps run whether or not anything was stored, so flag b is cleared
                // even after an empty fetch.
                g_2.e()
                g_2.b.set(false)
            }
            // arg2 and arg3 go out as a two-element list in that order, and null values stay in
            // the list as entries.
            9 -> {
                val ss = arrayOf(arg2 as String?, arg3 as String?)
                val handler = arg1 as MethodChannelHandler
                try {
                    val statRequest = MessageBus(handler.messenger,
                            Logger2.join("", ""), MethodChannelHandler.CodecHolder.codec(), null)
                    statRequest.send(CollectionUtils.asList(ss), com.google.android.spw.fc.hssf.formula.a_2(1))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Goes through every statistic in arg1 in order with one shared client and reports
            // failures through arg2 with code 9000 instead of throwing. A network request is made
            // only for entries whose URL passes validation.
            10 -> {
                val statClient = StatClient()
                val it = (arg1 as ArrayList<ServiceStatistic>).iterator()
                while (it.hasNext()) {
                    val serviceStatistic = it.next()
                    StatUrlHelper.prepare(serviceStatistic)
                    val validUrl = StatUrlHelper.getValidUrl(serviceStatistic.statUrl, serviceStatistic.needDecode)
                    val statType = serviceStatistic.statType
                    val statCallback = arg2 as StatCallback
                    val statUrl = serviceStatistic.statUrl
                    if (validUrl == null) {
                        statCallback.report(0, 9000, "getValidUrl is null for statType=" + statType + ", needDecode=" + serviceStatistic.needDecode + ", statUrl=" + statUrl)
                    } else {
                        val response = statClient.request((arg3 as Context).applicationContext, validUrl, null, null)
                        // Any status other than 200 is reported as a failure, including other
                        // success codes such as 204.
                        if (response.responseCode != 200) {
                            statCallback.report(0, 9000,
                                    "responseCode=" + response.responseCode + ", statType=" + statType + ", needDecode=" + serviceStatistic.needDecode + ", statUrl=" + statUrl)
                        }
                    }
                }
            }
            // The notification is one-shot: the listener is cleared after being called, so running
            // this case again for the same controller does nothing.
            11 -> {
                val controller = arg1 as T
                val listener = controller.d
                if (listener != null) {
                    listener.j(arg2 as AdEvent, arg3 as AdErrorCode)
                    controller.d = null
                }
            }
            12 -> {
                val fileName = (arg1 as MediaFileModel).fileName
                val nameText = (arg2 as ProgressViewHolder).nameText
                val adapter = arg3 as ToolsSharePDFFileAdapter
                setFittedText(fileName, nameText, adapter.query, nameText.width.toFloat(), adapter.context)
            }
            // Starts a selection using the same rectangle for all three arguments, flags the page
            // if it is mid-draw, and finally invalidates the page view.
            13 -> {
                val pdfView = arg1 as PdfView
                val rectf = arg2 as RectF
                val h = pdfView.textSelector
                h.startSelect(rectf, rectf, rectf)
                // arg3 may be null, and then only the selection and invalidate steps happen.
                val pair = arg3 as CameraHolder?
                if (pair != null) {
                    val pdfPage = pair.payload as PdfPage
                    // Only a page that is currently drawing gets the pending-redraw flag, and an
                    // idle page is left unflagged.
                    if (pdfPage.isDrawing) {
                        pdfPage.pendingRedraw = true
                    }
                }
                h.pageView.invalidate()
            }
            // Replaces the editor's image list with arg2, then selects arg3 only when it is
            // non-null.
            14 -> {
                val task = arg1 as AdjustImageTask
                val items = arg2 as ArrayList<ImageBlockEntity>
                val imageBlockEntity = arg3 as ImageBlockEntity?
                task.editor.imageItems = items
                if (imageBlockEntity != null) {
                    task.editor.selectImage(imageBlockEntity)
                }
            }
            else -> {
                // Handles type 14 and any other unlisted value, and arg1 decides which half runs.
                // When arg1 is false, arg2 is set true, the placeholder is hidden (4 is
                // INVISIBLE), and the loading animation is shown (0 is VISIBLE) and started. When
                // arg1 is true, the loading layout is removed (8 is GONE) and the action view is
                // re-enabled. Each view is null-checked and skipped if absent.
                val activity = arg3 as PDFReaderActivity
                if (!(arg1 as Ref.BooleanRef).element) {
                    (arg2 as Ref.BooleanRef).element = true
                    val view = activity.placeholderView
                    if (view != null) {
                        view.visibility = 4
                    }
                    val loadingAnimation = activity.loadingAnimation
                    if (loadingAnimation != null) {
                        loadingAnimation.visibility = 0
                    }
                    val animation = activity.loadingAnimation
                    if (animation != null) {
                        animation.playAnimation()
                    }
                } else {
                    val loadingLayout = activity.loadingLayout
                    if (loadingLayout != null) {
                        loadingLayout.visibility = 8
                    }
                    val actionView = activity.actionView
                    if (actionView != null) {
                        actionView.isEnabled = true
                    }
                }
            }
        }
    }
}
