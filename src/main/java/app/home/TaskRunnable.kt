/*
 * Runs one of several unrelated deferred jobs, chosen by an integer action code, on whatever
 * thread the runnable is posted to or executed on. The code and the three untyped slots are fixed
 * at construction and never change afterwards. run() casts each slot to the type its branch
 * expects. The branches cover title ellipsizing for list rows, forwarding media and ad-library
 * calls, applying a loaded media file list to a fragment, native document filtering, and building
 * and sending an ad-context payload.
 */
package app.home

import android.content.Context
import android.graphics.Bitmap
import android.text.Spanned
import android.util.Base64
import android.util.Base64OutputStream
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adcallback.ContextLoadCallback
import app.adcontext.AdContextSender
import app.adcontext.DeviceEnvironment
import app.adcontext.JsonHelper
import app.admodel.AdMeta
import app.analytics.AnalyticsTracker
import app.bitmap.BitmapUtils
import app.bridge2.ErrorLogger
import app.compat.PermissionUtils
import app.dialog8.ReaderDialog
import app.zenmerex.FileListCallback
import app.presenter.FileListAdapter
import app.search.FileSearchAdapter
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import app.tools.click.MediaFilesDialogCallback
import com.google.android.spw.fc.hssf.formula.a_2
import com.inmobi.media.ec_2
import com.inmobi.media.m6_2
import com.inmobi.media.v6_2
import com.my.target.H_2
import com.my.target.T
import files.media.MediaFileModel
import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch
import java.util.zip.DeflaterOutputStream
import kotlin.jvm.internal.Ref
import lib.zj.pdfeditor.ZjPDFCore
import ai.folder.AiDocument
import org.json.JSONException
import org.json.JSONObject
import pdf.textedit.PdfTextEditorHelper
import pdf.textedit.SelectionCallback
import zalrorio.scan.pdf.scanner.free.filter.DocFilter
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsMediaFilesFragment
import zalrorio.scan.pdf.scanner.free.main.tools.word2pdf.Word2PdfAdapter
import zalrorio.scan.pdf.scanner.free.utils.ellipsizedTitle
import zalrorio.scan.pdf.scanner.free.utils.setEllipsizedSpanned
import zalrorio.scan.pdf.scanner.free.utils.setEllipsizedText

/**
 * Stateless apart from its four final fields, so one instance can be run more than once and
 * repeats the same work each time.
 */
class TaskRunnable: Runnable {

    /**
     * Selects the branch in run(). Codes 0 to 10 have explicit branches, and any other value falls
     * into the text-selection branch.
     */
    @JvmField val action: Int
    /**
     * The meaning of first, second and third depends entirely on action. A mismatched type only
     * surfaces as a ClassCastException when run() executes.
     */
    @JvmField val first: Any?
    @JvmField val second: Any?
    @JvmField val third: Any?

    constructor(action: Int, first: Any?, second: Any?, third: Any?) {
        this.action = action
        this.first = first
        this.second = second
        this.third = third
    }


    /**
     * Stores holder in first, value in second and adapter in third. This is the slot layout that
     * branches 0 and 8 read back.
     */
    constructor(value: Any?, holder: RecyclerView.ViewHolder, adapter: RecyclerView.Adapter<*>, action: Int) {
        this.action = action
        first = holder
        second = value
        third = adapter
    }

    override fun run() {
        when (action) {
            // Ellipsizes the document name to the title view's current width. The view must
            // already be laid out, or the width read here is 0.
            0 -> {
                (first as AiFolderAdapter.FileHolder).titleText.text = ellipsizedTitle(
                    (second as AiDocument).displayName, first.titleText,
                    first.titleText.width, (third as AiFolderAdapter).context
                )

            }
            // Forwards a format change to the listener, using the dispatcher's window index and
            // period id.
            1 -> {
                val item = first as MediaSourceEventListener.EventDispatcher
                (second as MediaSourceEventListener).onDownstreamFormatChanged(
                    item.windowIndex, item.mediaPeriodId, third as MediaLoadData
                )
            }
            // Passes the three slots, in their stored order, to m6_2.a.
            2 -> {
                m6_2.a(first as m6_2, second as ec_2, third as Context)
            }
            // Passes the three slots to v6_2.a; the order differs from branch 2.
            3 -> {
                v6_2.a(first as ec_2, second as v6_2, third as String)
            }
            4 -> {
                (first as BaseToolsMediaFilesFragment).apply {
                    // The permission prompt is considered only on the first delivery, outside
                    // select mode, and when the list is empty. dataLoaded is set just below, so
                    // later empty results skip it.
                    if (!selectMode && !dataLoaded && (second as List<MediaFileModel>).isEmpty()) {
                        // 列表为空时显示文件权限弹窗
                        activity?.let {
                            // When isGranted is true, a dialog is created once, cached in
                            // permissionDialog and reshown if hidden; otherwise the permission
                            // request path runs.
                            if (PermissionUtils.isGranted) {
                                if (permissionDialog == null) {
                                    permissionDialog = ReaderDialog.Launcher.show(
                                        it, MediaFilesDialogCallback(it, this)
                                    )
                                }
                                // After the creation above, this shows a cached dialog that is not
                                // currently visible.
                                if (permissionDialog == null || !permissionDialog!!.isShowing) {
                                    permissionDialog?.show()
                                }
                                AnalyticsTracker.logAction(
                                    "files_pms",
                                    "filepms_show_a"
                                )
                            } else {
                                showPermissionRequest(it)
                            }
                        }
                    }
                    // The list is replaced, not merged, so mediaFiles always mirrors the latest
                    // delivered list.
                    dataLoaded = true
                    mediaFiles.clear()
                    mediaFiles.addAll(second as List<MediaFileModel>)
                    // Example: with a non-empty list the recycler is shown and the empty and
                    // loading views are hidden. With an empty list and selectMode false, viewEmpty
                    // stays GONE, the footer becomes visible and setLoading(true) is called. With
                    // selectMode true, viewEmpty shows and the footer hides.
                    if (mediaFiles.isNotEmpty()) {
                        (third as RecyclerView).visibility = View.VISIBLE
                        viewEmpty.visibility = View.GONE
                        viewLoading.visibility = View.GONE
                        refreshList(
                            mediaFiles,
                            FileListCallback(6, this@apply,
                                    third)
                        )
                        pdfListener?.setLoading(false)
                        contentView?.visibility =
                            if (selectMode) View.GONE else View.VISIBLE
                        footerView?.visibility = View.GONE
                    } else {
                        viewLoading.visibility = View.GONE
                        (third as RecyclerView).visibility = View.GONE
                        viewEmpty.visibility = if (selectMode) View.VISIBLE else View.GONE
                        contentView?.visibility = View.GONE
                        footerView?.visibility =
                            if (selectMode) View.GONE else View.VISIBLE
                        pdfListener?.setLoading(true)
                    }
                }
            }
            // Runs the native document filter on a bitmap and hands the result back through
            // resultRef. The latch in third is released in every outcome, including a thrown
            // error, so a thread waiting on it is not left blocked.
            5 -> {
                val source = first as Bitmap
                val resultRef = second as Ref.ObjectRef<Bitmap?>
                try {
                    val bitmap = BitmapUtils.makeEvenSize(
                        BitmapUtils.toArgb8888(
                            source
                        )
                    )
                    // The native steps must run in this order: init with the prepared ARGB_8888
                    // bitmap, process, then fetch the result.
                    DocFilter.nativeInitRenderPipeline(bitmap)
                    DocFilter.nativeDocEffectProcess()
                    resultRef.element = DocFilter.nativeGetDocProcessResult()
                    // A null native result is logged, not thrown, and the caller receives null
                    // through resultRef.
                    if (resultRef.element == null) {
                        ErrorLogger.logError("ntfedctdoc", Exception("RemoveShadowNull"))
                    }
                } catch (th: Throwable) {
                    ErrorLogger.logError("ntfectdoc", th)
                }
                (third as CountDownLatch).countDown()
            }
            // Builds a JSON description of the ad from AdMeta, compresses it and sends it as a
            // token.
            6 -> {
                val network = first as String
                val context = third as Context
                val meta = second as AdMeta
                // Any JSONException while building the object makes json null, and then nothing is
                // sent.
                val json: String? = try {
                    val jsonObject = JSONObject()
                    jsonObject.put("instance_id", DeviceEnvironment.instance.idProvider.getInstanceId(context))
                    jsonObject.put("network", network)
                    jsonObject.put("navigationType", meta.navigationType)
                    JsonHelper.putOptional(jsonObject, "storeType", meta.storeType)
                    JsonHelper.putOptional(jsonObject, "title", meta.title)
                    JsonHelper.putOptional(jsonObject, "ctaText", meta.ctaText)
                    JsonHelper.putOptional(jsonObject, "domain", meta.domain)
                    JsonHelper.putOptional(jsonObject, "ageRestrictions", meta.ageRestrictions)
                    JsonHelper.putOptional(jsonObject, "disclaimer", meta.disclaimer)
                    meta.disclaimerInfo?.let { info ->
                        val disclaimerObject = JSONObject()
                        disclaimerObject.put("disclaimerType", info.disclaimerType)
                        disclaimerObject.put("disclaimerText", info.disclaimerText)
                        jsonObject.put("disclaimerInfo", disclaimerObject)
                    }
                    // Rating and votes are added as strings only when positive. For example, a
                    // rating of 4.5 gives "4.5", while 0 omits the key. hasVideo is added only
                    // when true.
                    if (meta.rating > 0.0f) {
                        jsonObject.put("rating", meta.rating.toString())
                    }
                    if (meta.votes > 0) {
                        jsonObject.put("votes", meta.votes.toString())
                    }
                    JsonHelper.putOptional(jsonObject, "description", meta.description)
                    if (meta.hasVideo) {
                        jsonObject.put("hasVideo", "true")
                    }
                    jsonObject.toString()
                } catch (e: JSONException) {
                    null
                }
                if (json != null) {
                    val sender = AdContextSender(8)
                    // 压缩后再 Base64 编码
                    val token = try {
                        // The deflater is closed inside before toString() is called. Closing it
                        // finishes the compressed data and the Base64 stream's final padding, so
                        // the string is complete.
                        ByteArrayOutputStream().use { stream ->
                            DeflaterOutputStream(Base64OutputStream(stream, Base64.NO_WRAP)).use { deflater ->
                                deflater.write(json.toByteArray())
                            }
                            stream.toString()
                        }
                    } catch (th: Throwable) {
                        // Any encoding failure is reported through a_2.q and yields an empty
                        // token, which is still sent.
                        a_2.q(th, StringBuilder("EncryptionUtils: Cannot obtain bidder token - "), null)
                        ""
                    }
                    sender.send(context, "https://ad.mail.ru/mobile/adcontext", token, null)
                }
            }
            // Calls e on the target with the request and context, plus a callback built from those
            // same three values.
            7 -> {
                val target = first as T
                val request = second as H_2
                val context = third as Context
                target.e(
                    request,
                    context,
                    ContextLoadCallback(target, request, context)
                )
            }
            // Ellipsizes the document name using the title view's maxLines and current width.
            8 -> {
                setEllipsizedText(
                    (second as AiDocument).displayName,
                    (first as FileListAdapter.ItemViewHolder).titleText,
                    first.titleText.maxLines,
                    first.titleText.width,
                    (third as FileListAdapter).host
                )
            }
            // In this branch the model sits in first and the holder in second, the reverse of
            // branch 8.
            9 -> {
                setEllipsizedText(
                    (first as MediaFileModel).fileName,
                    (second as Word2PdfAdapter.Word2PdfHolder).titleText, (third as Word2PdfAdapter).host,
                    second.titleText.width,
                    third.extra
                )
            }
            // Does nothing when the search item has no spanned file name; otherwise it fits the
            // highlighted name to the view width together with the adapter's query.
            10 -> {   // 设置搜索Item文件名
                (second as FileSearchAdapter.AdapterData).fileNameSpanned?.let { spannable ->
                    setEllipsizedSpanned(
                        spannable as Spanned,
                        (first as FileSearchAdapter.FolderViewHolder).nameText,
                        (third as FileSearchAdapter).query,
                        first.nameText.width,
                        third.context
                    )
                }
            }
            else -> (first as PdfTextEditorHelper).apply {
                // A null selection leaves rangeSelectInfo and the callback untouched.
                val selectInfo = second as ZjPDFCore.SelectInfo?
                if (selectInfo != null) {
                    // The previous selection is read before rangeSelectInfo is overwritten.
                    val preSelectInfo = rangeSelectInfo
                    rangeSelectInfo = selectInfo
                    if (preSelectInfo != null) {
                        val existType = SelectionCallback.CHANGE_FONT_EXIST
                        val downloadType = SelectionCallback.CHANGE_FONT_DOWNLOAD
                    }
                    // Runs after rangeSelectInfo has been updated, so the callback is given the
                    // new selection.
                    notifyRangeSelectInfo(third as SelectionCallback)
                }
            }
        }
    }
}
