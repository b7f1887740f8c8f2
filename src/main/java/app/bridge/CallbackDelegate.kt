/*
 * One class stands in for many unrelated callback and provider interfaces, keeping a single
 * untyped target and casting it to whatever type the called method needs. Which methods can run
 * depends on what target holds, such as a JsonEncoderConfig for serialize, a Spreadsheet for the
 * control queries or a suspend block for collect; a missing or wrong target makes the cast throw.
 * Several interface methods ignore target and return null or a constant.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.bridge

import android.content.IntentFilter
import android.text.TextUtils
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.internal.play_billing.zzb
import com.google.android.gms.measurement.internal.zzim
import com.google.android.gms.measurement.internal.zzin
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.spw.java.awt.Rectangle
import com.google.android.spw.ss.control.Spreadsheet
import com.google.android.spw.system.ReaderControl
import tracking.AdErrorCode
import app.pack.VersionCache
import app.upgrade.TypedDelegate
import app.compat.ContextHolder
import office.layout.Config
import app.provider.ProviderSource
import playcore.PlayCoreLogger
import playprovider.LazyProvider
import officeview.ControlElement
import selection.Highlight
import model.Document
import app.shape.Shape
import officepage.PageElement
import config.ConfigProvider
import tasks.TaskHolder
import jsonenc.JsonEncoderConfig
import jsonenc.JsonEncoderContext
import settings.DefaultSettingsJsonTransform
import settings.Settings
import settings.SettingsJsonTransform
import settings.SettingsV3JsonTransform
import app.logging.Logger2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlin.coroutines.coroutineContext
import java.io.IOException
import java.io.StringWriter
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds a single [target] whose type depends on which of the implemented callbacks is in use.
 */
class CallbackDelegate : OnFailureListener, ProviderSource, ControlElement, LazyProvider,
    ActivityResultCallback<ActivityResult>, Flow<Any?>, OnSuccessListener<Void> {

    override fun getHighlight(): Highlight? = null

    override fun getTextBox(): Shape? = null

    /**
     * A failed task only clears inProgress on the target; the exception itself is dropped.
     */
    override fun onFailure(e: Exception) {
        (target as ConfigProvider).inProgress = false
    }

    @JvmField
    var target: Any? = null

    constructor(`object`: Any?) {
        target = `object`
    }

    /**
     * Keeps an existing target: the error code is stored only while target is still null.
     */
    fun setIfAbsent(errorCode: AdErrorCode?) {
        if (target == null) {
            target = errorCode
        }
    }

    /**
     * Output a json format string.
     */
    fun serialize(`object`: Any?): String {
        // Everything is written into this in-memory buffer; if encoding throws an IOException, the
        // text written so far is still returned.
        val ret = StringWriter()
        try {
            val objectSerializationResult = target as JsonEncoderConfig
            val jsonOutput = JsonEncoderContext(
                ret,
                objectSerializationResult.objectEncoders,
                objectSerializationResult.valueEncoders,
                objectSerializationResult.fallbackEncoder,
                objectSerializationResult.ignoreNullValues
            )
            jsonOutput.add(`object`)
            // Closing and then flushing the underlying writer make sure all buffered output
            // reaches ret before it is read.
            jsonOutput.close()
            jsonOutput.jsonWriter.flush()
        } catch (e: IOException) {
            // ignored: the writer only writes to memory
        }
        return ret.toString()
    }

    /**
     * target must be a TypedDelegate whose own target is a ContextHolder.
     */
    override fun provide() = VersionCache(((target as TypedDelegate).target as ContextHolder).context)

    override fun getDocument(): Document? = null

    override fun getEditType(): Byte {
        return 1
    }

    /**
     * Gets the control for the Spreadsheet object.
     */
    override fun getControl(): ReaderControl? = (target as Spreadsheet).control

    override fun getBounds(offset: Long, bounds: Rectangle): Rectangle? = null

    /**
     * False when the spreadsheet has no control yet; otherwise follows the control's visibility.
     */
    override fun isControlActive(): Boolean {
        val control = (target as Spreadsheet).control
        return control?.isVisible ?: false
    }

    /**
     * Builds a Config from a fixed logger tag, a broadcast filter for the install-status action,
     * and the context unwrapped from the TypedDelegate's ContextHolder target.
     */
    override fun zza(): Any {
        val receiver = (target as TypedDelegate).target

        return Config(
            PlayCoreLogger("AppUpdateListenerRegistry"),
            IntentFilter("com.google.android.play.core.install.ACTION_INSTALL_STATUS"),
            (receiver as ContextHolder).context
        )
    }

    override fun getElement(index: Int): PageElement? = null

    /**
     * Used when this object acts as a Flow: the block is stored here and run later by collect.
     */
    constructor(`object`: suspend FlowCollector<Any?>.() -> Unit) {
        target = `object`
    }

    constructor()

    /**
     * Runs the stored block with a safe wrapper around [flow].
     */
    override suspend fun collect(flow: FlowCollector<Any?>) {
        // Each collect wraps the caller's collector in a SafeCollector bound to the current
        // coroutine context before running the stored block on it.
        val collector = SafeCollector(flow, coroutineContext)
        try {
            @Suppress("UNCHECKED_CAST")
            (this.target as suspend FlowCollector<Any?>.() -> Unit).invoke(collector)
        } finally {
            // Released in finally so the collector's intercepted state is freed even when the
            // block throws or is cancelled.
            collector.releaseIntercepted()
        }
    }

    /**
     * Builds settings from [json] with the transform for its settings version.
     * @param json the settings JSON object
     * @return the parsed settings
     */
    @Throws(JSONException::class)
    fun parse(json: JSONObject): Settings {
        // getInt throws JSONException when settings_version is missing or not a number, so no
        // transform is picked in that case.
        val settingsVersion = json.getInt(SETTINGS_VERSION_KEY)
        // Example: version 3 uses SettingsV3JsonTransform; version 2 or 4 logs an error and falls
        // back to DefaultSettingsJsonTransform.
        val settingsJsonTransform: SettingsJsonTransform = when (settingsVersion) {
            SETTINGS_JSON_TRANSFORM_VERSION_THREE -> SettingsV3JsonTransform()
            else -> {
                Log.e(TAG, "Could not determine SettingsJsonTransform for settings version " + settingsVersion + ". Using default settings values.", null)
                DefaultSettingsJsonTransform()
            }
        }
        return settingsJsonTransform.fromJson(target as Logger2, json)
    }

    override fun onActivityResult(result: ActivityResult) {
        val activity = target as ProxyBillingActivityV2
        val data = result.data
        val responseCode = zzb.zze(data, "ProxyBillingActivityV2").a
        val receiver = activity.c
        // If the activity has no receiver, nothing is sent; extras are null when the result
        // carried no intent.
        receiver?.send(responseCode, data?.extras)
        val resultCode = result.resultCode
        // -1 is Activity.RESULT_OK, so anything but an OK result with response code 0 is logged.
        if (resultCode != -1 || responseCode != 0) {
            zzb.zzk("ProxyBillingActivityV2", "Alternative billing only dialog finished with resultCode " + resultCode + " and billing's responseCode: " + responseCode)
        }
        // The proxy activity is finished in every case, logged or not.
        activity.finish()
    }

    companion object {
        /**
         * Wraps the [zzim] value read from the single character of [input], or [zzim.UNINITIALIZED] otherwise.
         */
        @JvmStatic
        fun ofFirstChar(input: String?): CallbackDelegate {
            // Example: null, an empty string or "ab" keep UNINITIALIZED; only a one-character
            // string is converted.
            var c = zzim.UNINITIALIZED
            if (!TextUtils.isEmpty(input) && input != null && input.length <= 1) {
                c = zzin.b(input[0])
            }
            return CallbackDelegate(c)
        }

        val TAG = "FirebaseCrashlytics"
        /*
   Current settings transform versions.
    */
        private const val SETTINGS_JSON_TRANSFORM_VERSION_THREE = 3
        // key from settings json schema
        private val SETTINGS_VERSION_KEY = "settings_version"
    }

    override fun onSuccess(o: Void?) {
        // trySetResult does nothing if the task already completed, so repeated successes do not
        // throw.
        val taskCompletionSource = (target as TaskHolder).completionSource as TaskCompletionSource<Any?>
        taskCompletionSource.trySetResult(null)
    }
}
