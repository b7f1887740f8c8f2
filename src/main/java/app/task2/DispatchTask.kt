/*
 * Defers one of several unrelated jobs as a Runnable: the constructor stores a disc selector and
 * four untyped arguments, and run casts them to the types of the chosen branch. Branch 0 reports a
 * completed media load, 1 makes a reflective call through a dynamic proxy, 2 hands its arguments
 * to InMobiSdk.a, and 3 runs an app-event prediction for a view. Any other disc applies a
 * watermark removal result to a page, and the second constructor builds that case with disc 4.
 */
package app.task2

import android.content.Context
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import reflection.BaseMediaRepo
import reflection.TaskHelper
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import fensatix.CrashReportGuard
import ml.PredictionModel
import eventprediction.FeatureExtractor
import eventprediction.PredictionLogger
import eventprediction.ViewRegistry
import java.lang.reflect.Proxy
import java.util.Locale
import org.json.JSONObject
import ai.folder.AiFile
import app.removebg.listeners.DetectStatus
import zalrorio.scan.pdf.scanner.free.logic.removebg.PageAdapter
import zalrorio.scan.pdf.scanner.free.logic.removebg.WatermarkRemover

class DispatchTask : Runnable {
    /**
     * The arguments are untyped, so a disc paired with the wrong argument types fails with
     * ClassCastException only when run executes.
     */
    @JvmField
    val arg0: Any?
    @JvmField
    val arg1: Any?
    @JvmField
    val arg2: Any?
    @JvmField
    val arg3: Any?
    @JvmField
    val disc: Int

    constructor(disc: Int, arg0: Any?, arg1: Any?, arg2: Any?, arg3: Any?) {
        this.disc = disc
        this.arg0 = arg0
        this.arg1 = arg1
        this.arg2 = arg2
        this.arg3 = arg3
    }

    // The trailing Int is not used.
    constructor(result: Any?, adapter: PageAdapter, file: AiFile, holder: PageAdapter.PageViewHolder, marker: Int) : this(
        4,
        adapter,
        result,
        file,
        holder
    )

    // disc selects which deferred task runs with the stored arguments.
    override fun run() {
        when (disc) {
            0 -> {
                // The dispatcher supplies windowIndex and mediaPeriodId, while arg2 and arg3 carry
                // the load event and the media data.
                val tracker = arg0 as MediaSourceEventListener.EventDispatcher
                (arg1 as MediaSourceEventListener).onLoadCompleted(tracker.windowIndex, tracker.mediaPeriodId, arg2 as LoadEventInfo, arg3 as MediaLoadData)
                return
            }

            1 -> {
                val repo = arg0 as BaseMediaRepo
                val args = arg1 as Runnable?
                val consent = arg2 as TaskHelper.Listener
                val postId = arg3 as ArrayList<*>
                // This branch runs only while CrashReportGuard.isTracked is false for the
                // BaseMediaRepo class; otherwise the task does nothing.
                if (!CrashReportGuard.isTracked(BaseMediaRepo::class.java)) {
                    try {
                        val proxyClass = repo.proxyInterface
                        // The proxy implements repo.proxyInterface and routes its calls to a
                        // repo.ProxyHandler built with the Runnable from arg1.
                        val proxyInstance = Proxy.newProxyInstance(
                            proxyClass.classLoader,
                            arrayOf<Class<*>?>(proxyClass),
                            repo.ProxyHandler(args)
                        )
                        val mapped = repo.mapper.map(consent, postId)
                        var target: Any? = null
                        // A failure reading repo.target is reported and leaves target null, so
                        // TaskHelper.invoke still runs with a null target.
                        if (!CrashReportGuard.isTracked(repo)) {
                            try {
                                target = repo.target
                            } catch (t: Throwable) {
                                CrashReportGuard.reportException(t, repo)
                            }
                        }
                        TaskHelper.invoke(
                            repo.targetClass,
                            repo.method,
                            target,
                            mapped,
                            proxyInstance
                        )
                        return
                    } catch (t: Throwable) {
                        // Any other failure in building or invoking is reported against the class
                        // rather than against the repo instance.
                        CrashReportGuard.reportException(t, BaseMediaRepo::class.java)
                        return
                    }
                }
                return
            }

            2 -> {
                InMobiSdk.a(arg0 as Context?, arg1 as SdkInitializationListener?, arg2 as String?, arg3 as JSONObject?)
                return
            }

            3 -> {
                val json = arg0 as JSONObject?
                val buttonText = arg1 as String?
                val registry = arg2 as ViewRegistry?
                @Suppress("NAME_SHADOWING") val k = arg3 as String?
                if (!CrashReportGuard.isTracked(ViewRegistry::class.java)) {
                    try {
                        // The name returned by com.facebook.internal.q_2.k is lower-cased with the
                        // default locale before features are extracted from it.
                        val appName = com.facebook.internal.q_2.k(com.facebook.e_2.a()).lowercase(Locale.getDefault())
                        val denseFeatures = FeatureExtractor.extract(appName, json)
                        val text = FeatureExtractor.buildText(buttonText, registry?.viewName, appName)
                        var predictions: Array<String?>? = null
                        if (denseFeatures != null) {
                            // Prediction runs only when feature extraction returns non-null, and
                            // each input array holds one element, so predictions[0] is the only
                            // result.
                            predictions = PredictionModel.predict(
                                PredictionModel.Task.MTML_APP_EVENT_PREDICTION,
                                arrayOf(denseFeatures),
                                arrayOf(text)
                            )
                        }
                        if (predictions != null) {
                            val s = predictions[0]
                            PredictionLogger.log(k, s)
                            // The label is logged under k in every case, but a label of other is
                            // not recorded as a feature.
                            if (s != "other") {
                                ViewRegistry.Feature.record(s, buttonText, denseFeatures)
                            }
                        }
                    } catch (e: Exception) {
                    } catch (t: Throwable) {
                        // The empty Exception clause comes first, so only non-Exception throwables
                        // such as Errors reach this report.
                        CrashReportGuard.reportException(t, ViewRegistry::class.java)
                    }
                }
                return
            }


            else -> {
                val R: PageAdapter = arg0 as PageAdapter
                // A null or any other non-RemoveResult value reports code 103 with false and
                // leaves statuses untouched.
                if (!(arg1 is WatermarkRemover.RemoveResult)) {
                    R.listener?.onResult(103, false)
                    return
                }
                R.statuses.put((arg2 as AiFile).fullPath, DetectStatus.CLOSED)
                val holder = arg3 as PageAdapter.PageViewHolder
                // After the is check, arg1 smart-casts to RemoveResult, so ret gives typed access
                // to bitmap and url.
                val ret = arg1

                holder.imageView.setWatermark(
                    ret.bitmap, ret.url, true,
                    StringBuilder().append("WATERMARK").toString().lowercase(Locale.ROOT)
                )
                // Success reports the same code 103 as failure, but with true.
                R.listener?.onResult(103, true)
                return
            }
        }
    }
}
