/*
 * A single callback object whose integer tag and untyped target decide what each interface method
 * does. Each method casts target to the type it expects and runs one reaction: routing activity
 * results, chaining remote-config tasks, starting monitoring on consent, parsing a weight file and
 * loading rules, forwarding IME content, notifying player listeners, replying with the cache path,
 * and saving push tokens. Only some methods switch on tag; the rest ignore it and rely on the cast
 * alone. The two constructor fields are the only state, so a creator that pairs a tag with the
 * wrong target type gets a ClassCastException when the callback fires.
 */
package app.dispatch2

import app.analytics.AnalyticsTracker as EventLogger
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.appcompat.widget.AppCompatEditText
import channel.MessageBridge
import channel.ReplyHandle
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessagingRegistrar
import com.inmobi.media.f1_2
import com.inmobi.media.g1_2
import com.my.target.B_2
import com.my.target.o0_2
import components.ComponentProvider
import components.ComponentResolver
import components.QualifiedKey
import fensatix.CrashReportGuard as CrashGuard
import defaults.DefaultAppResolver
import defaults.DeviceRom
import dispatch.TaskCallback
import app.share.DispatchSupplier
import download.RuleDownloadTask
import firebasesessions.SessionEvent
import firebasesessions.SessionEvents
import flags.FeatureFlags
import iap.IapManager
import inputcontent.InputContent
import listeners.ListenerGroup
import logging.AppLog
import ml.FloatTensor
import ml.ModelCatalog
import ml.ModelFileStore
import ml.WeightModel
import monitor.MonitorController
import monitorapi.StateListener
import pages.ActivityAction
import pathprovider.CacheDirProvider
import pathprovider.ErrorWrapper
import player.PlaybackMetadata
import player.PlaybackTracks
import player.PlayerEvents
import playerimpl.PlaybackController
import playerimpl.PlaybackSession
import push.PushService
import registry.ServiceRegistry
import results.ResultHandler
import samplers.FixedSampler
import app.filedata.AppSettings
import storage.KeyValueStore
import textinput.TextHandler
import transport.PayloadTransformer
import tools.ToolFragment
import viewcontent.ContentPayload
import viewcontent.ContentReceivers
import wakelock.WakefulIntents
import worker.WorkerThread

import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Arrays
import java.util.Locale

import org.json.JSONObject

import zalrorio.scan.pdf.scanner.free.feedback.FeedbackStore
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFilesActivity
import zalrorio.scan.pdf.scanner.free.logic.sign.BaseSignatureActivity
import zalrorio.scan.pdf.scanner.free.reader.PDFReaderActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page2PlanXNewSubscribeActivity
import zalrorio.scan.pdf.scanner.free.subscribe.Page2PlanXOldSubscribeActivity
import zalrorio.scan.pdf.scanner.free.utils.fileTypeOf
import zalrorio.scan.pdf.scanner.free.view.CircularProgressView
import zalrorio.scan.pdf.scanner.free.view.RenameLayoutView
import zalrorio.scan.pdf.scanner.free.wps.WPSPreviewDrateTroActivity

/**
 * Shared callback object; [tag] selects which behaviour a callback runs for [target].
 */
class DispatchListener(@JvmField val target: Any?, @JvmField val tag: Int) :
    SuccessContinuation<Any?, Any?>, ResultHandler.Listener, PayloadTransformer, ListenerGroup.Event,
    RenameLayoutView.Listener, StateListener, ComponentProvider, OnSuccessListener<Any?>,
    CircularProgressView.Listener, RuleDownloadTask.Callback, MessageBridge.Handler,
    com.my.target.q_2.a_2, com.my.target.b.b_2, MessageBridge.Reply, OnCompleteListener<Any?>,
    app.wps.preview.PreviewReadyListener {

    override fun a(p0: Boolean) {
        val adView = target as o0_2
        if (p0) {
            adView.g.a
        }
    }

    /**
     * Encodes the event with the shared encoder, logs the text and returns its UTF-8 bytes. Tag is
     * not read, so every instance transforms events the same way.
     */
    override fun apply(p0: Any?): Any? {
        val event = p0 as SessionEvent
        val encoded = SessionEvents.SESSION_EVENT_ENCODER.encode(event)
        Log.d("EventGDTLogger", "Session Event: $encoded")
        return encoded.toByteArray(Charsets.UTF_8)
    }

    /**
     * Tags 2 and 19 act only when resultCode is -1, the value of Activity.RESULT_OK. Tag 8, tag 10
     * and the default branch run whatever the result code. Tag 10 and the default branch run the
     * same default-reader check on a PDFReaderActivity.
     */
    override fun onResult2(activityResult: ActivityResult) {
        val other = "other"
        when (tag) {
            2 -> {
                if (activityResult.resultCode == -1) {
                    val fragment = target as ToolFragment
                    // Resumes the tool and files that the fragment stored in its pending fields
                    // before the result arrived.
                    fragment.resumeTool(fragment.pendingTool, fragment.pendingFiles)
                }
            }

            8 -> (target as BaseSignatureActivity).onSignResult(activityResult, true)

            10 -> {
                val host = target as PDFReaderActivity
                val file = host.currentFile!!
                // Logs only when the package that resolves a view intent for the current file is
                // this app's own package. The mode is "always" only on a ROM with that option and
                // API 28 or higher. For example, a PDF on API 30 with the option logs
                // "default_reader_success_pdf_always". Both currentFile!! reads throw if the file
                // is null.
                if (TextUtils.equals(DefaultAppResolver.getDefaultPackage(host, DefaultAppResolver.buildViewIntent(file)), host.packageName)) {
                    val mode = if (DeviceRom.hasAlwaysOption() && Build.VERSION.SDK_INT >= 28) "always" else other
                    val currentFile = host.currentFile!!
                    val fileType = fileTypeOf(currentFile.path).lowercase(Locale.ROOT)
                    val log = "default_reader_success_" + fileType + "_" + mode
                    EventLogger.log("default_reader", log)
                }
            }

            19 -> {
                if (activityResult.resultCode == -1) {
                    val resultData = activityResult.data
                    // Both the result Intent and its data Uri must be non-null; otherwise the
                    // result is dropped without any action.
                    if (resultData != null) {
                        val data = resultData.data
                        if (data != null) {
                            val activity = target as ImportFilesActivity
                            // The paywall opens only when the user is neither subscribed nor
                            // within the free quota for the current usage count. In every other
                            // case the Uri is imported at once.
                            if (!IapManager.getInstance(activity).isSubscribed() && !IapManager.getInstance(activity)
                                    .hasFreeQuota(FeedbackStore.getInstance().getUsageCount(activity))
                            ) {
                                IapManager.getInstance(activity).markPaywallShown()
                                val intent: Intent
                                // The old or new subscribe screen is chosen by the paywall flag;
                                // both get the same extras.
                                if (!IapManager.getInstance(activity).isNewPaywallEnabled("")) {
                                    intent = Intent(activity, Page2PlanXOldSubscribeActivity::class.java)
                                } else {
                                    intent = Intent(activity, Page2PlanXNewSubscribeActivity::class.java)
                                }
                                intent.putExtra("es_isc", false)
                                intent.putExtra("ef_ds", "import")
                                // The pending action holds the activity and the picked Uri. It is
                                // stored before the launch, so it is already set when the
                                // subscribe screen returns.
                                activity.pendingAction = TaskCallback(4, activity, data)
                                activity.subscribeLauncher.launch(intent)
                            } else {
                                activity.importFile(data)
                            }
                        }
                    }
                }
            }

            else -> {
                val activity = target as PDFReaderActivity
                val file = activity.currentFile!!
                if (TextUtils.equals(DefaultAppResolver.getDefaultPackage(activity, DefaultAppResolver.buildViewIntent(file)), activity.packageName)) {
                    val mode = if (DeviceRom.hasAlwaysOption() && Build.VERSION.SDK_INT >= 28) "always" else other
                    val currentFile = activity.currentFile!!
                    val fileType = fileTypeOf(currentFile.path).lowercase(Locale.ROOT)
                    val log = "default_reader_success_" + fileType + "_" + mode
                    EventLogger.log("default_reader", log)
                }
            }
        }
    }

    override fun onValue(value: Any?) {
        val text = value as String
        (target as TextHandler).invoke(text)
    }

    @Suppress("UNCHECKED_CAST")
    override fun then(p0: Any?): Task<Any?> {
        // For tag 0, waits for both the fetched and the activated cache tasks. whenAllComplete
        // succeeds even if either of them fails. It then continues on the manager's executor with
        // ActivateContinuation. Any other tag returns target wrapped in an already completed Task.
        when (tag) {
            0 -> {
                val manager = target as RemoteConfigManager
                val fetchedTask = manager.fetchedConfigsCache.b()
                val activatedTask = manager.activatedConfigsCache.b()
                val allTask = Tasks.whenAllComplete(fetchedTask, activatedTask)
                val continuation = ActivateContinuation(manager, fetchedTask, activatedTask)
                return allTask.continueWithTask(manager.executor, continuation)
            }

            else -> {
                return Tasks.forResult(target as com.google.firebase.remoteconfig.internal.c_2.a_2?) as Task<Any?>
            }
        }
    }

    override fun onConsentChanged(enabled: Boolean) {
        val controller = target as MonitorController
        // Needs all three of consent, the config switch and the global flag. Turning consent off
        // does nothing here; it does not stop a running controller.
        if (enabled && controller.config().isEnabled() && FeatureFlags.monitoringEnabled) {
            // The sampler is built once, at rate 100, after the registry is made ready. Later
            // consent events reuse the same sampler.
            if (controller.sampler == null) {
                val registry = ServiceRegistry.getInstance()
                registry.ensureReady()
                val sampler = FixedSampler()
                sampler.rate = 100
                controller.sampler = sampler
            }
            val sampler = controller.sampler
            controller.start(sampler!!)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun loadRules(modelFile: File) {
        val entries = target as ArrayList<ModelCatalog.Entry>
        // File layout: 4-byte little-endian header length, a JSON header mapping weight names
        // to their shapes, then the little-endian float data of each weight in sorted name order.
        val weights: HashMap<String, FloatTensor>? = run parse@{
            // When the crash guard has disabled ModelFileStore, parsing is skipped and the result
            // is null.
            if (!CrashGuard.isDisabled(ModelFileStore::class.java)) {
                try {
                    val stream: InputStream = FileInputStream(modelFile)
                    // available() is used as the file size, and the whole file is read into memory
                    // in one go.
                    val available = stream.available()
                    val dataStream = DataInputStream(stream)
                    val bytes = ByteArray(available)
                    dataStream.readFully(bytes)
                    dataStream.close()
                    if (available >= 4) {
                        val header = ByteBuffer.wrap(bytes, 0, 4)
                        header.order(ByteOrder.LITTLE_ENDIAN)
                        val headerLength = header.int
                        // Example: a header length of 20 puts the JSON at bytes 4 to 23, and the
                        // first weight starts at offset 24.
                        var offset = headerLength + 4
                        if (available >= offset) {
                            val headerJson = String(bytes, 4, headerLength, Charsets.UTF_8)
                            val shapes = JSONObject(headerJson)
                            val names = shapes.names()
                            val count = names.length()
                            val keys = arrayOfNulls<String>(count)
                            for (i in 0 until count) {
                                keys[i] = names.getString(i)
                            }
                            // Sorting the names makes the order of the data blocks match sorted
                            // names, whatever key order the JSON object keeps.
                            if (count > 1) {
                                Arrays.sort(keys)
                            }
                            val parsed = HashMap<String, FloatTensor>()
                            for (i in 0 until count) {
                                val key = keys[i]
                                if (key != null) {
                                    val shapeArray = shapes.getJSONArray(key)
                                    val rank = shapeArray.length()
                                    val shape = IntArray(rank)
                                    var size = 1
                                    // The element count is the product of the dimensions. For
                                    // shape [2,3], size is 6, so 24 bytes are read at offset and
                                    // the next weight starts 24 bytes later.
                                    for (j in 0 until rank) {
                                        shape[j] = shapeArray.getInt(j)
                                        size *= shape[j]
                                    }
                                    val byteCount = size * 4
                                    val end = offset + byteCount
                                    // A truncated file makes the whole parse null rather than
                                    // returning the weights read so far.
                                    if (end > available) {
                                        return@parse null
                                    }
                                    val data = ByteBuffer.wrap(bytes, offset, byteCount)
                                    data.order(ByteOrder.LITTLE_ENDIAN)
                                    val tensor = FloatTensor(shape)
                                    data.asFloatBuffer().get(tensor.data, 0, size)
                                    parsed[key] = tensor
                                    offset = end
                                }
                            }
                            return@parse parsed
                        }
                    }
                } catch (e: Exception) {
                } catch (e: Throwable) {
                    CrashGuard.reportException(e, ModelFileStore::class.java)
                }
            }
            null
        }
        // Names found in WeightModel's key map are replaced and all other names are kept. If the
        // map is null, because the guard disabled it or reading it failed, the result is null as
        // soon as there is any weight, even if no name needed renaming. An empty weight map gives
        // an empty result.
        val renamed: HashMap<String, FloatTensor>? = run rename@{
            if (weights != null) {
                val result = HashMap<String, FloatTensor>()
                val keyMap: Map<String, String>?
                if (!CrashGuard.isDisabled(WeightModel::class.java)) {
                    keyMap = try {
                        WeightModel.weightKeyMap
                    } catch (e: Throwable) {
                        CrashGuard.reportException(e, WeightModel::class.java)
                        null
                    }
                } else {
                    keyMap = null
                }
                for ((name, tensor) in weights) {
                    var key: String = name
                    if ((keyMap ?: return@rename null).containsKey(name)) {
                        key = keyMap[name] ?: return@rename null
                    }
                    result[key] = tensor
                }
                return@rename result
            }
            null
        }
        val model: WeightModel?
        if (renamed != null) {
            // If the WeightModel constructor throws an Exception, the model is null and no rule
            // files are loaded.
            model = try {
                WeightModel(renamed)
            } catch (e: Exception) {
                null
            }
        } else {
            model = null
        }
        if (model != null) {
            for (entry in entries) {
                // The rule file name is "<useCase>_<versionId>_rule"; for example, use case "ocr"
                // with version 3 gives "ocr_3_rule".
                val builder = StringBuilder().append(entry.useCase).append('_')
                val fileName = builder.append(entry.versionId).append("_rule").toString()
                val callback = TaskCallback(5, entry, model)
                val ruleFile = File(ModelFileStore.directory(), fileName)
                val ruleUrl = entry.ruleUrl
                // A download starts only when a URL is present and the file is absent, and the
                // callback is handed to the download task. Otherwise the callback is given the
                // local file directly, even if that file does not exist.
                if (ruleUrl != null && !ruleFile.exists()) {
                    RuleDownloadTask(ruleUrl, ruleFile, callback).execute()
                    continue
                }
                callback.loadRules(ruleFile)
            }
        }
    }

    /** No caller hands this object to a RenameLayoutView, so no tag has a rename action. */
    override fun onConfirm() {
        throw IllegalArgumentException("DispatchListener: no rename action for tag $tag")
    }

    override fun onPreviewReady() {
        val activity = target as WPSPreviewDrateTroActivity
        // The action runs before the loading dialog is dismissed. The null check covers a dialog
        // that was never created.
        activity.runAction(ActivityAction(activity, 1))
        val dialog = activity.loadingDialog
        if (dialog != null) {
            dialog.dismiss()
        }
    }

    /**
     * On API 25 and above, when the low bit of flags is set, permission is requested first; if
     * that request fails, the method returns false and delivers nothing.
     */
    fun commitContent(inputContent: InputContent, flags: Int, extras: Bundle?): Boolean {
        val sdkInt = Build.VERSION.SDK_INT
        var handled = false
        var bundle = extras
        if (sdkInt >= 25 && (flags and 1) != 0) {
            try {
                inputContent.impl.requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return handled
            }
            val info = inputContent.impl.getInfo() as Parcelable
            if (bundle == null) {
                bundle = Bundle()
            } else {
                // The extras are copied into a new Bundle so the caller's Bundle is not changed
                // when the content info is added.
                bundle = Bundle(bundle)
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info)
        }
        val impl = inputContent.impl
        val clip = ClipData(inputContent.impl.description, ClipData.Item(impl.getContentUri()))
        val builder: ContentPayload.Builder
        // API 31 and above use the platform builder; older levels fill the legacy builder's
        // fields. Both get the same clip, source 2, link Uri and extras.
        if (sdkInt >= 31) {
            builder = ContentPayload.PlatformBuilder(clip, 2)
        } else {
            val legacyBuilder = ContentPayload.LegacyBuilder()
            builder = legacyBuilder
            legacyBuilder.clip = clip
            legacyBuilder.source = 2
        }
        builder.setLinkUri(impl.getLinkUri())
        builder.setExtras(bundle)
        val payload = builder.build()
        // Returns true only when performReceiveContent returns null for the edit text.
        if (ContentReceivers.performReceiveContent(target as AppCompatEditText, payload) == null) {
            handled = true
        }
        return handled
    }

    override fun getComponents(resolver: ComponentResolver): Any? {
        // Tag 14 returns target itself as the component. Other tags pass target, cast to
        // QualifiedKey, together with the resolver to FirebaseMessagingRegistrar.a.
        return when (tag) {
            14 -> target
            else -> FirebaseMessagingRegistrar.a(target as QualifiedKey?, resolver)
        }
    }

    override fun invoke(p0: Any?) {
        val listener = p0 as PlayerEvents.Listener
        // Tag 4 reads the session state at call time. Tag 5 sends metadata, tag 6 sends the
        // controller's parameters, and all other tags send tracks. Metadata and tracks may be
        // null.
        when (tag) {
            4 -> listener.onSessionStateChanged((target as PlaybackSession).currentState())
            5 -> listener.onMetadataChanged(target as PlaybackMetadata?)
            6 -> listener.onParametersChanged((target as PlaybackController).parameters)
            else -> listener.onTracksChanged(target as PlaybackTracks?)
        }
    }

    override fun fetchCacheDirPath(message: Any?, reply: ReplyHandle) {
        val provider = target as CacheDirProvider
        var result = ArrayList<Any?>()
        try {
            // The reply list holds the cache directory path at index 0. Any Throwable replaces the
            // list with ErrorWrapper's result, so exactly one reply is always sent.
            result.add(0, provider.context.cacheDir.path)
        } catch (e: Throwable) {
            result = ErrorWrapper.wrap(e)
        }
        reply.reply(result)
    }

    override fun onComplete(task: Task<Any?>) {
        // Tag 27 handles a new push token. A failed task or an empty token is ignored. All other
        // tags complete the wakeful intent held in target.
        when (tag) {
            27 -> {
                if (task.isSuccessful) {
                    val token = task.result as String
                    if (token.length > 0) {
                        val service = target as PushService
                        val savedToken = AppSettings.getInstance(service).getFcmToken()
                        // A sync worker starts only when a token was saved earlier, it differs
                        // from the new one and syncing is enabled. The first token ever received
                        // starts no sync.
                        if (savedToken.length > 0 && savedToken != token && AppSettings.getInstance(service).isTokenSyncEnabled()) {
                            val action = DispatchSupplier(4, service, token)
                            WorkerThread(action).start()
                        }
                        // The new token is saved only after the comparison above; saving it first
                        // would make the saved and new tokens always equal. It is written to
                        // settings and to the key-value store under "ps_fdtn" even when it has not
                        // changed.
                        val settings = AppSettings.getInstance(service)
                        settings.fcmToken = token
                        KeyValueStore.putString(KeyValueStore.getInstance(settings.context), "ps_fdtn", token)
                        AppLog.debug("FCMTOKEN:$token")
                    }
                }
            }

            else -> WakefulIntents.complete(target as Intent?)
        }
    }

    override fun onSuccess(p0: Any?) {
        g1_2.a(target as f1_2?, p0)
    }

    /**
     * The context parameter is not used; the context passed on is taken from the banner's view d.
     */
    override fun a(context: Context) {
        val banner = target as B_2
        val current = banner.j
        if (current != null) {
            current.c()
        }
        banner.k()
        val view: View = banner.d
        val viewContext = view.context
        banner.c.j(banner.a, viewContext)
    }
}
