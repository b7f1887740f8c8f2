/*
 * Serves as a callback, provider or DAO helper for many unrelated callers, depending on how it was
 * built. Each constructor sets tag and fills the two untyped slots primary and secondary. Every
 * method then casts those slots to the types it needs, so only the methods that match the way an
 * instance was built can work. The others fail with a ClassCastException. tag is read only by the
 * single-int constructor and by equals, hashCode and toString.
 */
package app.callback

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.work.impl.WorkDatabase_Impl
import app.crypto.ResponseDecoder
import app.billing.BillingHelper
import app.bridge2.ErrorLogger
import app.component.ComponentConfig
import app.component.ContextComponent
import app.compat.ContextHolder
import app.dispatch2.ListenerAdapter
import app.failure.BillingException
import app.holder.ValueHolder
import app.inject.InstanceProvider
import app.measure.DelayedTask
import debug.DebugLog
import app.model.ModelStore
import app.model.ModelTask
import app.ocr2.OcrNetTask
import app.ocr2.UploadUrlCallback
import kotlin.Pair
import app.provider.ProviderSource
import app.room.RoomStatement
import app.service.ContextBoundService
import app.service.ServiceConfig
import androidx.work.impl.model.Preference
import app.store.RemindTimeDaoImpl
import app.supply.LazyProvider
import kotlinx.coroutines.CancellableContinuation
import app.upgrade2.UpgradeHelper
import com.google.android.gms.common.api.internal.zaad
import com.google.android.gms.measurement.internal.zzbf
import com.google.android.gms.measurement.internal.zzfw
import com.google.android.gms.measurement.internal.zzhj
import com.google.android.gms.measurement.internal.zziv
import com.google.android.gms.measurement.internal.zzmu
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.IOException
import java.util.Collections
import java.util.HashMap
import org.json.JSONObject
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.Call
import okhttp3.Callback

// Shared handler whose behaviour is chosen by [tag].
@Suppress("UNCHECKED_CAST")
class TaggedHandler : ListenerAdapter, ProviderSource, SuccessContinuation<Any?, Any?>, OnCompleteListener<Any?>, Callback, InstanceProvider {
    val tag: Int
    var primary: Any? = null
    var secondary: Any? = null

    constructor(resultCode: Int, requestCode: Any?, data: Any?) {
        this.tag = resultCode
        this.primary = requestCode
        this.secondary = data
    }

    /**
     * The third argument goes into primary and the second into secondary, which is the opposite of
     * their order in the parameter list.
     */
    constructor(requestCode: Int, textView: Any?, onPasswordVisibilityListener: Any?, isVerify: Boolean) {
        this.tag = requestCode
        this.primary = onPasswordVisibilityListener
        this.secondary = textView
    }

    /**
     * Database instances get tag 8 and a RemindTimeDaoImpl over the same database. getLongValue
     * and insert rely on this pairing.
     */
    constructor(database: WorkDatabase_Impl) {
        this.tag = 8
        this.primary = database
        this.secondary = RemindTimeDaoImpl(database, 0)
    }

    constructor(kind: Int) {
        this.tag = kind
        // Kind 10 leaves both slots null, to be filled with strings for the Pair-like behaviour
        // below. Every other kind starts with an empty map in primary for getMap.
        when (kind) {
            10 -> {}
            else -> this.primary = HashMap<Any?, Any?>()
        }
    }

    override fun provide(): Any? {
        // The context is taken from primary's holder, while the config is produced on each call by
        // the provider held in secondary.
        val context = ((this.primary as ValueHolder).value as ContextHolder).context
        val config = (this.secondary as ProviderSource).provide()
        return ContextComponent(context, config as ComponentConfig)
    }

    fun get(): Any? {
        val context = (this.primary as ValueHolder).value as Context
        val config = (this.secondary as LazyProvider).get()
        return ContextBoundService(context, config as ServiceConfig)
    }

    override fun then(result: Any?): Task<Any?> {
        // The result may be null. It is passed to the ModelTask as is, and the returned Task is
        // the one the background worker creates.
        val enabled = result as Boolean?
        return (this.secondary as ModelStore).backgroundWorker.submitTask(ModelTask(0, this, enabled))
    }

    override fun onComplete(task: Task<Any?>) {
        (this.secondary as zaad).b.remove(this.primary as TaskCompletionSource<*>)
    }

    override fun onResponse(call: Call, response: Response) {
        val callback = this.primary as UploadUrlCallback
        try {
            val body: ResponseBody? = response.body
            val message = response.message
            val code: Int = response.code
            // Only a present body with HTTP 200 is decoded. Any other response closes the body and
            // reports the status code and message as an IOException.
            if (body != null && code == 200) {
                val decode = ResponseDecoder.decode((this.secondary as OcrNetTask).context, body.string())
                DebugLog.log("https://upload.example/api/v1/ocr/ms-pre-signed-url onResponse code:$code $message data:$decode")
                // A 200 transport response can still carry a failing code inside the decoded JSON,
                // and that case is reported as a failure too.
                val result: Int = JSONObject(decode).getInt("code")
                if (result != 200) {
                    callback.onFailure(IOException("Unexpected code $result"))
                } else {
                    callback.onResponse(decode)
                }
            } else {
                body?.close()
                callback.onFailure(IOException("response error $code $message"))
            }
        } catch (throwable: Throwable) {
            ErrorLogger.log("doPostRequest", throwable)
            callback.onFailure(throwable)
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        ErrorLogger.log("doPostRequest", e)
        (this.primary as UploadUrlCallback).onFailure(e)
    }

    @Synchronized
    fun getMap(): Map<*, *> {
        if ((this.secondary as Map<*, *>?) == null) {
            // The first call copies primary into an unmodifiable snapshot, and later calls return
            // that same snapshot. Changes made to primary afterwards are not seen. Synchronisation
            // ensures that concurrent first calls build only one snapshot.
            this.secondary = Collections.unmodifiableMap(HashMap<Any?, Any?>(this.primary as HashMap<Any?, Any?>))
        }
        return this.secondary as Map<*, *>
    }

    /**
     * Only tag 10 compares by value, against a Pair holding equal strings. Other tags keep
     * identity equality.
     */
    override fun equals(other: Any?): Boolean = when {
        this.tag != 10 -> super.equals(other)
        else -> other is Pair<*, *> &&
            other.first == this.primary as String? &&
            other.second == this.secondary as String?
    }

    override fun hashCode(): Int = when {
        this.tag != 10 -> super.hashCode()
        else -> ((this.primary as String?)?.hashCode() ?: 0) xor ((this.secondary as String?)?.hashCode() ?: 0)
    }

    override fun toString(): String = when {
        this.tag != 10 -> super.toString()
        else -> "Pair{${this.primary as String?} ${this.secondary as String?}}"
    }

    fun onError(error: String?) {
        // The billing connection is ended before the waiting coroutine is resumed with a
        // BillingException. A null error message becomes an empty string.
        BillingHelper.endConnection(this.primary as BillingHelper)
        (this.secondary as CancellableContinuation<Boolean>).resumeWith(
            Result.failure(BillingException(3021, RuntimeException(error ?: "")))
        )
    }

    fun onBoolean(isReady: Boolean) {
        (this.secondary as CancellableContinuation<Boolean>).resumeWith(Result.success(isReady))
    }

    fun getLongValue(key: String?): Long? {
        val acquire = RoomStatement.acquire(1, "SELECT long_value FROM Preference where `key`=?")
        acquire.bindString(1, key)
        val database = this.primary as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()
        val query = database.query(acquire)
        var result: Long?
        try {
            // The result is null both when no row matches the key and when the stored value is SQL
            // NULL.
            result = if (query.moveToFirst()) {
                if (query.isNull(0)) {
                    null
                } else {
                    query.getLong(0)
                }
            } else {
                null
            }
        } finally {
            // The cursor is closed and the statement released even if reading throws.
            query.close()
            acquire.release()
        }
        return result
    }

    fun retryRegisterTrigger(throwable: Throwable) {
        val zziv = this.secondary as zziv
        zziv.p()
        zziv.j = false
        val host = zziv.b as zzhj
        // When this check returns false, no retry is scheduled and the failure is only logged.
        if (!host.g.A(null, zzbf.F0)) {
            zziv.Q()
            zziv.zzj().g.c("registerTriggerAsync failed with throwable", throwable)
            return
        }
        zziv.L().add(this.primary as zzmu)
        // With k above 64, k is reset to 1 and nothing is scheduled. Below that, the delay grows
        // 1, 2, 4 … 64 seconds. For example, with k at 8, schedule receives 8000 ms and k becomes
        // 16. After the 64-second attempt, k is 128, so the next failure resets it.
        if (zziv.k > 64) {
            zziv.k = 1
            val logger = zziv.zzj()
            val appId = zzfw.t(host.j().w())
            val error = zzfw.t(throwable.toString())
            logger.j.a(appId, "registerTriggerAsync failed. May try later. App ID, throwable", error)
            return
        }
        val logger = zziv.zzj()
        val appId = zzfw.t(host.j().w())
        val delay = zzfw.t(zziv.k.toString())
        val error = zzfw.t(throwable.toString())
        logger.j.d("registerTriggerAsync failed. App ID, delay in seconds, throwable", appId, delay, error)
        // Retry after the current delay in seconds, then double it for the next failure.
        val v = zziv.k
        if (zziv.l == null) {
            // The delayed task is created once and reused for every later retry.
            zziv.l = DelayedTask(zziv, host, 0)
        }
        zziv.l.schedule((v * 1000).toLong())
        zziv.k = zziv.k shl 1
    }

    fun insert(entity: Preference) {
        val database = this.primary as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (this.secondary as RemindTimeDaoImpl).insert(entity)
            // The transaction is marked successful only if the insert did not throw.
            // endTransaction in the finally block then commits, or otherwise rolls back.
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    fun applyVisibility(isVisible: Boolean) {
        val activity = this.secondary as FragmentActivity
        (this.primary as UpgradeHelper).showFailureToast(activity, isVisible)
    }
}
