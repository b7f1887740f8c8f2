/*
 * Runs one deferred action chosen by kind, using up to four untyped arguments that each branch
 * casts to the types it expects. The caller must pass the arguments in the order and with the
 * types the chosen branch reads, or run() fails with a ClassCastException. Branches fit a file
 * name to a width, forward media load-start events, open a file-count popup, call a client method
 * through a reflective listener proxy, and fetch a video into a disk cache. Every kind other than
 * 0 to 6 goes to the video branch.
 */
package app.fragment

import android.content.Context
import android.net.TrafficStats
import android.util.Pair
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.base2.BaseAppActivity
import app.dialogs.FileCountPopup
import app.dialogs.FilesTypeData
import app.task.PageBinder
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import clientproxy.ProxyInvoker
import clientproxy.ReflectiveClientWrapper
import com.inmobi.media.Cc_2
import com.inmobi.media.Y6_2
import com.inmobi.media.ec_2
import com.inmobi.media.f7_2
import com.inmobi.media.kc_2
import com.inmobi.media.lc_2
import com.inmobi.media.tf_2
import com.my.target.B0_2
import com.my.target.s0_2
import com.my.target.y0_2
import fensatix.CrashReportGuard
import httpsetup.ConnectionPreparer
import logging.Log2
import ai.folder.AiFile
import zalrorio.scan.pdf.scanner.free.main.files.PDFFilesFragment
import zalrorio.scan.pdf.scanner.free.utils.setTextWithWidth
import videocache.DiskCache
import videocache.HttpResponse
import videocache.LogHelper
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URL
import zalrorio.scan.pdf.scanner.free.R

/**
 * The meaning of first to fourth depends entirely on kind. Some branches accept a null argument,
 * such as a missing text view in kind 0.
 */
class BackgroundTask(val kind: Int, val first: Any?, val second: Any?, val third: Any?, val fourth: Any?) : Runnable {
    override fun run() {
        when (this.kind) {
            0 -> {
                // A null text view makes this branch do nothing.
                val textView = this.first as AppCompatTextView?
                if (textView != null) {
                    // The available width is the third view's pixel width minus the
                    // share_file_name_margin dimension. For example, a 1080 px view with a 48 px
                    // margin leaves 1032 px for the name.
                    textView.setTextWithWidth((this.second as AiFile).displayName, (this.third as View).width - (this.fourth as ShareFileDialog).context.resources.getDimension(R.dimen.share_file_name_margin))
                    return
                }
                return
            }
            1 -> {
                // The window index and the media period arrive packed in a Pair; the period may be
                // null.
                val pair = this.second as Pair<*, *>
                (this.first as PageBinder.PageBinderHolder).owner.eventListener.onLoadStarted(pair.first as Int, pair.second as MediaSource.MediaPeriodId?, this.third as LoadEventInfo, this.fourth as MediaLoadData)
                return
            }
            2 -> {
                val fragment = this.second as PDFFilesFragment
                // The !! throws if the fragment's content view has not been set yet.
                val view = fragment.contentView!!
                val activity = this.first as BaseAppActivity
                // The listener holds both activities and the fragment, so the popup can reach them
                // after it is dismissed or used.
                val listener = PDFFilesFragment.CountCallback.CountTask.PopupListener(this.fourth as FragmentActivity, fragment, activity)
                val typeData = this.third as FilesTypeData
                // The popup is only constructed here, and no further call is made on it.
                FileCountPopup(activity, view, typeData, listener)
                return
            }
            3 -> {
                // The dispatcher supplies the window index and period id, so the caller passes
                // only the load info and load data.
                val request = this.first as MediaSourceEventListener.EventDispatcher
                (this.second as MediaSourceEventListener).onLoadStarted(request.windowIndex, request.mediaPeriodId, this.third as LoadEventInfo, this.fourth as MediaLoadData)
                return
            }
            4 -> {
                f7_2.a(this.first as f7_2, this.second as Context, this.third as String, this.fourth as Y6_2)
                return
            }
            5 -> {
                kc_2.b(this.first as tf_2, this.second as Cc_2, this.third as lc_2, this.fourth as ec_2)
                return
            }
            6 -> {
                val wrapper = this.first as ReflectiveClientWrapper
                val completionHandler = this.second as Runnable
                val query = this.third as ProxyInvoker.Query
                val arguments = this.fourth as ArrayList<*>
                // The whole call is skipped while CrashReportGuard reports the wrapper class as
                // tracked.
                if (!CrashReportGuard.isTracked(ReflectiveClientWrapper::class.java)) {
                    try {
                        val listenerClass = wrapper.listenerClass
                        // A dynamic proxy implements the listener interface. Every call on it goes
                        // to ListenerHandler, which holds the completion runnable in a one-element
                        // array.
                        val listener: Any = Proxy.newProxyInstance(listenerClass.classLoader, arrayOf(listenerClass), wrapper.ListenerHandler(arrayOf<Any?>(completionHandler)))
                        val args = wrapper.buildArguments(query, arguments)
                        // If no argument array can be built, the client method is not invoked at
                        // all.
                        if (args != null) {
                            val clientClass = wrapper.clientClass
                            val method = wrapper.targetMethod
                            // The client stays null when the wrapper instance is tracked or when
                            // reading it throws, and invoke then gets a null receiver.
                            var client: Any? = null
                            if (!CrashReportGuard.isTracked(wrapper)) {
                                try {
                                    client = wrapper.client
                                } catch (e: Throwable) {
                                    // A failure to obtain the client is reported against the
                                    // wrapper instance. Failures elsewhere in the branch are
                                    // reported against the wrapper class.
                                    CrashReportGuard.reportException(e, wrapper)
                                }
                            }
                            ProxyInvoker.invoke(clientClass, method, client, args, listener)
                        }
                        return
                    } catch (e: Throwable) {
                        // Any throwable from building the proxy or the arguments, or from invoke,
                        // ends up here and is reported instead of rethrown.
                        CrashReportGuard.reportException(e, ReflectiveClientWrapper::class.java)
                        return
                    }
                }
                return
            }
            else -> {
                val videoLoader: B0_2 = this.first as s0_2
                val url = this.second as String?
                if (videoLoader.b(url, this.third as y0_2.a?)) {
                    Log2.debug(null, "VideoLoader: can't load. Video already loading")
                    return
                }
                val applicationContext: Context? = (this.fourth as Context).applicationContext
                val response = HttpResponse()
                // If no cache can be opened, nothing is downloaded and the callback receives a
                // null path.
                val cache: DiskCache? = DiskCache.open(applicationContext)
                if (cache != null) {
                    // A cached copy is used when it is already on disk
                    val path: String? = synchronized(cache) {
                        // prepare and the file lookup run under the cache's lock, so they form one
                        // step with respect to other code that synchronizes on the same object.
                        cache.prepare()
                        // The cached file name is derived from the URL with an .mp4 suffix, so the
                        // same URL maps to the same file.
                        val file = cache.getFile(url, ".mp4")
                        if (file.exists()) {
                            Log2.debug(null, "DiskCache: Get path - " + file.path)
                            try {
                                // If resolving the absolute path throws, the path is null and the
                                // branch downloads the video again.
                                file.absolutePath
                            } catch (th: Throwable) {
                                Log2.warn("DiskCache: exception - $th")
                                null
                            }
                        } else {
                            null
                        }
                    }
                    // A non-null path means a cache hit, and the network request is skipped.
                    response.data = path
                    if (path == null) {
                        var httpURLConnection: HttpURLConnection? = null
                        try {
                            Log2.debug(null, "HttpVideoRequest: Send video request - $url")
                            // Tags this thread's sockets for TrafficStats accounting.
                            TrafficStats.setThreadStatsTag(98543098)
                            httpURLConnection = URL(url).openConnection() as HttpURLConnection
                            // Both the read timeout and the connect timeout are 10 seconds.
                            httpURLConnection.readTimeout = 10000
                            httpURLConnection.connectTimeout = 10000
                            httpURLConnection.instanceFollowRedirects = true
                            httpURLConnection.setRequestProperty("connection", "close")
                            // Called before connect(), while request properties can still be
                            // changed.
                            ConnectionPreparer.prepare(httpURLConnection)
                            httpURLConnection.connect()
                            val responseCode: Int = httpURLConnection.responseCode
                            response.responseCode = responseCode
                            // Only exactly 200 counts as success. Any other code, including other
                            // 2xx codes, records an error.
                            if (responseCode == 200) {
                                // The body is streamed into the cache under the URL key. A null
                                // result means the save failed.
                                val savedFile = cache.save(httpURLConnection.inputStream, url)
                                if (savedFile != null) {
                                    response.data = savedFile.absolutePath
                                } else {
                                    response.isSuccess = false
                                    response.errorMessage = "Video request error - can't save video to disk cache"
                                    Log2.debug(null, "HttpVideoRequest: " + response.errorMessage)
                                }
                            } else {
                                response.isSuccess = false
                                response.errorMessage = "Video request error - response code $responseCode"
                                Log2.debug(null, "HttpVideoRequest: " + response.errorMessage)
                            }
                        } catch (t: Throwable) {
                            response.isSuccess = false
                            response.errorMessage = t.message
                            LogHelper.appendAndLog(StringBuilder("HttpVideoRequest: Video request error - "), response.errorMessage, null)
                        }
                        // This sits after the try/catch, so the connection is released on success
                        // and on failure alike.
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect()
                        }
                    }
                } else {
                    Log2.debug(null, "HttpVideoRequest: Unable to open disk cache and load/save video $url")
                    response.isSuccess = false
                }
                // Only the path reaches the loader. It is the cached or saved file's absolute
                // path, or null on every failure path, so the null is the caller's only sign of
                // failure.
                videoLoader.a(url, response.data as String?)
                return
            }
        }
    }
}
