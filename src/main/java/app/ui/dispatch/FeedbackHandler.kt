/*
 * Adapts one two-slot holder to many callback interfaces. Each callback casts first and second to
 * the types it needs, so a holder must be built with the pair that matches the one callback it
 * will serve. The HTTP callbacks finish the upload-URL request from the feedback uploader by
 * resuming the parser's continuation. The billing, timeout and module-availability callbacks
 * likewise resume a waiting coroutine, some guarded by a flag so it resumes only once. The
 * remaining members cancel pack sessions, launch a document conversion, build an object on demand,
 * or drop a completion source from a shared set under its lock.
 */
package app.ui.dispatch

import Y6.Y_2
import Y6.g0_2
import Y6.i0_2
import Y6.k0_2
import Y6.l0_2
import Z6.F_2
import android.content.Context
import app.billing.BillingHelper
import app.billing.QueryHistoryTask
import app.crypto.ResponseDecoder
import app.billing.ResultListener
import app.bridge2.ErrorLogger
import app.iap.TimeoutTask
import app.logging.Logger2
import com.android.billingclient.api.BillingResult
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import iap.serverlog.CodedException
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

/**
 * Shared callback holder; the meaning of [first] and [second] depends on the
 * callback it is used as.
 */
@Suppress("UNCHECKED_CAST")
class FeedbackHandler : Callback, z5.b, ResultListener, k0_2, OnCompleteListener<Any?>, OnSuccessListener<Any?> {
    /**
     * Nothing checks the pairing when the holder is built, so a wrong type fails with
     * ClassCastException only when the callback runs. For example, onResponse and onFailure need
     * first to be an UploadUrlParser and second a Context.
     */
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    constructor(first: Any?, second: Any?) {
        this.first = first
        this.second = second
    }

    /**
     * Puts the list in first and the other value in second, the layout onPurchaseHistoryResult
     * reads: first is the record list to fill and second is the QueryHistoryTask.
     */
    constructor(second: Any?, list: ArrayList<*>) {
        this.second = second
        this.first = list
    }

    constructor()

    /**
     * Returns a status code for each requested pack name: 8 when the manager has no session for
     * it, otherwise the session's status after a possible cancel. Sessions in status 1, 7, 2, 9 or
     * 3 are moved to 6 and a task is queued on the manager's executor. A session in status 2
     * therefore reports 6, while one in status 4 reports 4 unchanged.
     */
    override fun a(): Any {
        val packNames = second as List<String>
        val manager = first as l0_2
        val sessions = manager.b(X6.o_2(1, manager, packNames)) as Map<String, i0_2>
        val result = HashMap<String, Int>()
        for (packName in packNames) {
            val session = sessions[packName]
            if (session == null) {
                result[packName] = 8
                continue
            }
            val state = session.c
            val status = state.d
            if (status == 1 || status == 7 || status == 2 || status == 9 || status == 3) {
                try {
                    // The status is set before the calls that can throw Y_2, so a pack whose
                    // cancel fails is still reported as 6.
                    state.d = 6
                    (manager.f.a() as Executor).execute(N9.v_2(1, manager, session))
                    manager.b.b(packName)
                } catch (e: Y_2) {
                    l0_2.g.d("Session %d with pack %s does not exist, no need to cancel.", session.a, packName)
                }
            }
            result[packName] = state.d
        }
        return result
    }

    /**
     * Success needs both HTTP 200 with a body and a decoded JSON whose code field is 200; any
     * other outcome resumes the parser's continuation with a failure. On success the reply goes to
     * parseUploadUrls, and this method does not resume the continuation itself.
     */
    override fun onResponse(call: Call, response: Response) {
        val parser = first as UploadUrlParser
        val continuation = parser.continuation
        try {
            val body = response.body
            val code = response.code
            if (body != null && code == 200) {
                val responseData: String = ResponseDecoder.decode(second as Context, body.string())
                Logger2.log("FeedbackLogUpload doPostRequest responseData=" + responseData)
                val resultCode = JSONObject(responseData).getInt("code")
                if (resultCode != 200) {
                    continuation.resumeWith(Result.failure(IOException("Unexpected code $resultCode")))
                    return
                }
                parser.parseUploadUrls(responseData)
                return
            }
            continuation.resumeWith(Result.failure(IOException("response error " + code + " " + response.message)))
        } catch (throwable: Throwable) {
            ErrorLogger.report("fb_doPostRequest", throwable)
            continuation.resumeWith(Result.failure(throwable))
        } finally {
            // Runs on every path, including the early returns, so the response is always closed.
            response.close()
        }
    }

    /**
     * Both branches resume only if they win the compareAndSet on the shared flag, so a result that
     * arrives after the flag is already set is ignored.
     */
    fun onPurchaseHistoryResult(billingResult: BillingResult?, list: ArrayList<*>) {
        val task = second as QueryHistoryTask
        if (billingResult != null && billingResult.responseCode == 0) {
            val records = first as ArrayList<Any?>
            // New records are appended to the caller's list, and that same list is the success
            // value.
            records.addAll(list)
            BillingHelper.log(task.tag, "queryPurchaseHistory OK")
            val state = task.resumeState
            if (state.flag.compareAndSet(false, true)) {
                state.continuation.resumeWith(Result.success(records))
            }
        } else {
            val message = if (billingResult == null) {
                "queryPurchaseHistory error:billingResult == null"
            } else {
                "queryPurchaseHistory error:" + billingResult.responseCode + " # " +
                    BillingHelper.describeCode(billingResult.responseCode)
            }
            BillingHelper.log(task.tag, message)
            val state = task.resumeState
            if (state.flag.compareAndSet(false, true)) {
                // Only the failure path cancels the pending timeout before resuming, here with
                // code 3012.
                TimeoutTask.cancel(state.timeout as TimeoutTask)
                state.continuation.resumeWith(
                    Result.failure(CodedException(3012, RuntimeException(message)))
                )
            }
        }
    }

    /**
     * Network failures are reported under the same tag as errors in onResponse and fail the
     * upload-URL request.
     */
    override fun onFailure(call: Call, e: IOException) {
        ErrorLogger.report("fb_doPostRequest", e)
        val parser = first as UploadUrlParser
        parser.continuation.resumeWith(Result.failure(e))
    }

    /**
     * Called when a page list drops its binding (APageListView.resetBinding): this holder keeps
     * nothing of the list, so there is nothing to put back.
     */
    fun restore() {
    }

    /**
     * Launches the conversion as a coroutine on the activity and passes second through as the
     * result callback. The call itself returns at once.
     */
    fun startConversion() {
        val onResult = second as Rb.p_2
        val activity = first as WPSPreviewDrateTroActivity
        activity.launch {
            activity.convertToWord(onResult)
        }
    }

    /**
     * Each call constructs a new object, fetching the value from first's provider at call time and
     * passing second unchanged.
     */
    override fun get(): Any? {
        return E5.l_2(
            g0_2(6),
            A8.d_2(8),
            E5.g_2.a_2.a.get() as E5.e_2,
            (first as A6.a_2).get() as E5.t_2,
            second as xb.a_2
        )
    }

    /**
     * Cancels the timeout first, then fails the continuation with code 3021; a null message
     * becomes an empty one.
     */
    override fun onError(message: String?) {
        TimeoutTask.cancel(first as TimeoutTask)
        (second as Continuation<Any?>).resumeWith(
            Result.failure(CodedException(3021, RuntimeException(message ?: "")))
        )
    }

    /**
     * Holds the owner's lock object f while removing the source from its set e, whatever the
     * task's outcome.
     */
    override fun onComplete(task: Task<Any?>) {
        val owner = first as F_2
        val source = second as TaskCompletionSource<*>
        synchronized(owner.f) {
            owner.e.remove(source)
        }
    }

    /**
     * The BooleanRef is shared with the caller. The continuation is resumed only while the flag is
     * false, and the flag is set true afterwards, so a second success does nothing.
     */
    override fun onSuccess(result: Any?) {
        val response = result as ModuleAvailabilityResponse
        val resumed = first as Ref.BooleanRef
        if (!resumed.element) {
            (second as Continuation<Any?>).resumeWith(Result.success(response.areModulesAvailable()))
        }
        resumed.element = true
    }

    /**
     * Resumes with the boolean unconditionally; no flag guards against a repeated call.
     */
    override fun onResult(result: Boolean) {
        (second as Continuation<Any?>).resumeWith(Result.success(result))
    }
}
