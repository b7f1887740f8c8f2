/*
 * Adapts one target object to many callback interfaces, covering capture panels, Firebase tasks,
 * messaging-channel replies, window insets, activity results and more. Each interface method casts
 * target to the type it expects and forwards to it or updates it. The kind field is read only in
 * onComplete and onResult2, where it picks among several targets for the same callback. A target
 * of the wrong type throws ClassCastException when the callback fires.
 */
package app.dispatch3

import app.fileutil.PrefsManager
import app.iap.IapRepo
import androidx.activity.result.ActivityResult
import app.analytics.AnalyticsTracker
import app.capture.cut.BooleanCallback
import app.doodle.DoodleResultListener
import app.guide.GuideActionListener
import app.purchase.ResultOkAction
import app.reader.ReaderFinishAction
import app.signature.ui.DrawnSignatureCoroutine
import app.subscribe.GuidePlanAction
import app.ui.dispatch.KeyEventReplyHolder
import android.os.Bundle
import android.util.Log
import android.view.Display
import android.view.View
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.my.target.d9_2
import com.my.target.f1_2
import com.my.target.w_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import ia.c1
import ia.g1_2
import ia.q0_2
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.OnApplyWindowInsetsListener
import x9.E_2
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import zalrorio.scan.pdf.scanner.free.PDFApplication
import zalrorio.scan.pdf.scanner.free.logic.ca.BaseCaptureCoverView
import zalrorio.scan.pdf.scanner.free.logic.operate.SearchActivity
import zalrorio.scan.pdf.scanner.free.logic.pdf.PDFPreviewActivity
import zalrorio.scan.pdf.scanner.free.logic.result.ResultActivity
import zalrorio.scan.pdf.scanner.free.reader.DoodleSaveCoroutine
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.view.RenameLayoutView
import zalrorio.scan.pdf.scanner.free.logic.sign.BaseSignatureActivity
import results.ResultHandler
import channel.MessageBridge
import channel.ReplyHandle
import inject.Deferred
import inject.Provider
import pathprovider.CacheDirProvider
import pathprovider.ErrorWrapper

class CallbackDispatcher(val target: Any, val kind: Int) : BooleanCallback, OnCompleteListener<Any?>,
    GuideActionListener, Deferred.DeferredHandler<Any>, f1_2.a_2, com.my.target.T.b, OnApplyWindowInsetsListener, MessageBridge.Handler,
    RenameLayoutView.OnRenameListener, MessageBridge.Reply, E0.e_2.a_2, OnSuccessListener<Any?>,
    Continuation<Any?, Any?>, DoodleResultListener, ResultHandler.Listener {

    override fun onResult(value: Boolean) {
        val self = target as BaseCaptureCoverView
        self.panelListener?.onPanelShown(value)
    }

    override fun b() {
        val self = target as com.my.target.d_2
        self.p()
    }

    override fun onValue(value: Any?) {
        val self = target as KeyEventReplyHolder
        // isHandled stays false when the value is null or when "handled" is missing or not a
        // boolean, since JSONObject.getBoolean throws JSONException in those cases. Either way,
        // the callback is always answered.
        var isHandled = false
        try {
            if (value != null) {
                isHandled = (value as JSONObject).getBoolean("handled")
            }
        } catch (e: JSONException) {
            Log.e(
                "KeyEventChannel",
                "Unable to unpack JSON message: $e"
            )
        }
        self.callback.a(isHandled)
    }

    override fun handle(provider: Provider<Any>) {
        (provider.get() as D9.a_2).a(target as V8.d_2)

        // The debug line is written only when the FirebaseCrashlytics tag is loggable at DEBUG
        // level.
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Registering RemoteConfig Rollouts subscriber", null)
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        (target as SearchActivity).applyWindowInsets(insets)
        // The same insets are returned after the activity applies them, so they are passed on
        // unchanged.
        return insets
    }

    override fun onRename() {
        AnalyticsTracker.logAction("pdfpreview", "pdfpreview_rename_click")
        (target as PDFPreviewActivity).showRenameDialog()
    }

    override fun onGuideAction() = (target as GuidePlanAction).invoke()

    override fun i(): E0.e_2 = target as E0.a_2

    override fun j(value: g1_2?, state: q0_2?) = (target as ja.a_2).a(value as c1, state)

    override fun fetchCacheDirPath(message: Any?, reply: ReplyHandle) {
        val plugin = target as CacheDirProvider
        // Index 0 holds the external files directory path, or null when none is available. Any
        // Throwable replaces the list with the wrapped error, and reply is called exactly once
        // either way.
        var list = ArrayList<Any?>()
        try {
            val externalFilesDir = plugin.context.getExternalFilesDir(null)
            list.add(0, externalFilesDir?.absolutePath)
        } catch (e: Throwable) {
            list = ErrorWrapper.wrap(e)
        }
        reply.reply(list)
    }

    fun m(i: Int, view: View) {
        val self = target as d9_2
        // The index reaches listener s only when the view is enabled and s is set.
        if (view.isEnabled) {
            val listener = self.s
            if (listener != null) {
                listener.b(i)
            }
        }
    }

    fun n(display: Display?) {
        val helper = target as U0.i_2
        if (display != null) {
            // The period is derived from the refresh rate in nanoseconds, and l is 80% of k. At 60
            // Hz, k = 16666666 and l = 13333333. With no display, both fields get the same fixed
            // negative value.
            helper.k = (1E9 / display.refreshRate).toLong()
            helper.l = helper.k * 80L / 100L
        } else {
            androidx.media3.common.util.Log.w("VideoFrameReleaseHelper", "Unable to query display refresh rate")
            helper.k = -9223372036854775807L
            helper.l = -9223372036854775807L
        }
    }

    override fun onDoodleResult(hasDoodle: Boolean) {
        val self = target as PDFReaderActivity
        if (hasDoodle) {
            AnalyticsTracker.logAction("corefeature_use", "feature_ok_doodle")
            // The pending task runs at most once and is then cleared. With no doodle result, the
            // finish action runs at once with false; otherwise DoodleSaveCoroutine runs on
            // Dispatchers.IO and receives the same finish action.
            self.pendingDoodleTask?.run()
            self.pendingDoodleTask = null
            val onFinish = ReaderFinishAction(self, 0)
            if (self.doodleResult == null) {
                onFinish.invoke(false)
            } else {
                self.launch(Dispatchers.IO, block = DoodleSaveCoroutine(self, onFinish, null))
            }
        } else {
            self.exitDoodleMode()
            self.savingDialog?.dismiss()
            self.refreshToolbar()
        }
    }

    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            1 -> {
                val callback = target as C4.c_2
                try {
                    // For kind 1, only a successful task reaches the callback, and a null result
                    // becomes "". A failed task calls nothing, and exceptions are only printed.
                    if (task.isSuccessful) {
                        val result = task.result as String?
                        callback.invoke(result?.toString() ?: "")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            12 -> {
                if (task.isSuccessful && task.result != null) {
                    val l = task.result.toString()
                    // The kind 12 result string is stored on IapRepo and also persisted under
                    // "iap_ps_ga_id".
                    val iap = IapRepo.factory.getInstance(target as PDFApplication)
                    iap.appInstanceId = l
                    PrefsManager.putString(PrefsManager.factory.getInstance(iap.context), "iap_ps_ga_id", l)
                }
            }
            else -> (target as x9.J_2.a_2).b.d(null)
        }
    }

    override fun onSuccess(o: Any?) {
        val messaging = target as FirebaseMessaging
        val subscriber = o as E_2
        if (messaging.f.b() && subscriber.h.a() != null) {
            // subscriber.g is read while holding the subscriber's monitor. h(0L) is called only
            // when g is false, messaging.f.b() is true and subscriber.h.a() is non-null.
            val scheduled = synchronized(subscriber) { subscriber.g }
            if (!scheduled) {
                subscriber.h(0L)
            }
        }
    }

    @Throws(IOException::class)
    override fun then(task: Task<Any?>): Any? {
        // The order of checks is: "registration_id" first, then "unregistered". Failing both, an
        // "RST" error becomes INSTANCE_ID_RESET and any other error text becomes the exception
        // message. A null bundle, or one with no error, gives SERVICE_NOT_AVAILABLE.
        val bundle = task.result as Bundle?
        if (bundle == null) {
            throw IOException("SERVICE_NOT_AVAILABLE")
        }
        var str = bundle.getString("registration_id")
        if (str == null) {
            str = bundle.getString("unregistered")
            if (str == null) {
                val error = bundle.getString("error")
                if ("RST" == error) {
                    throw IOException("INSTANCE_ID_RESET")
                } else if (error != null) {
                    throw IOException(error)
                } else {
                    Log.w("FirebaseMessaging", "Unexpected response: $bundle", Throwable())
                    throw IOException("SERVICE_NOT_AVAILABLE")
                }
            }
        }
        return str
    }

    override fun onResult2(result: ActivityResult) {
        when (kind) {
            0 -> {
                // A result code of -1 is Activity.RESULT_OK, so every branch's success path runs
                // only after a confirmed result.
                if (result.resultCode == -1) {
                    val self = target as ResultActivity

                    if (self.intent.getBooleanExtra("in_ufs", false) && !self.isSample()) {
                        val type = self.aiDocumentType
                        // Document type ordinals are grouped in pairs that share one event suffix.
                        // For example, ordinal 8 gives "single", while ordinal 0, 6 or above 11
                        // gives "docs".
                        val eventName = when (type.ordinal) {
                            1, 7 -> "ocr"
                            2, 8 -> "single"
                            3, 9 -> "ID"
                            4, 10 -> "passport"
                            5, 11 -> "erase"
                            else -> "docs"
                        }
                        AnalyticsTracker.log("funnel_scan_new_sub_success_", eventName, "log", "funnel_scan_new")
                    }

                    if (self.isSample()) {
                        AnalyticsTracker.logAction("funnel_sample", "sample_sub_success")
                    }
                }
            }

            2 -> {
                val self = target as BaseSignatureActivity

                // Loading is hidden and busy is cleared whatever the result, but the signature
                // coroutine starts only on RESULT_OK.
                self.hideLoading()
                self.setBusy(false)
                if (result.resultCode == -1) self.lifecycleScope.launch(
                    Dispatchers.IO, block = DrawnSignatureCoroutine(self, null)
                )
            }

            else -> {
                if (result.resultCode == -1) {
                    val self = target as ResultOkAction
                    self.invoke()
                }
            }
        }
    }
}
