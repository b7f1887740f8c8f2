/*
 * AppBridge starts a Flutter engine with startup arguments, gathers install-referrer data,
 * registers message channels between Dart and native handlers, and answers Dart requests about
 * ads, configuration values and analytics. initialize must run first. It fills the object fields
 * (application, engine, channel handler, callback) that every other method reads. Those methods
 * quietly return, yield false or fall back to defaults while the fields are null. AdBridge is the
 * entry point for ad and analytics calls coming from Dart; it checks RemoteConfig and the current
 * activity before loading splash or native ads, and turns JSON payloads into user properties or
 * Firebase events.
 */
package app.bridge2

import app.logging.Logger2
import app.utils.CollectionUtils2
import app.adevents.AdEventHub
import app.adload.AdLoadListener
import app.adcallback.AdErrorCallback
import app.adcallback.AdLogCallback
import logging.AdLog
import app.adsdk.MobileAdsHelper
import app.concurrent.BackgroundThread
import app.bridge2.ErrorLogger
import app.text.StringUtils2
import norrelia.LanguageSelectPresenter
import norrelia.SplashNewUserConfig
import app.action.ActionClickListenerP
import app.dispatch2.CallbackAdapter
import app.dispatch6.MultiCallback
import app.referrer.DeviceInfoUtil
import app.referrer.InstallReferrerCoroutine
import app.referrer.InstallReferrerListener
import app.referrer.ReferrerState
import app.referrer.ReferrerStateListener
import app.referrer.SwitchLambda
import app.replies.ReplyHandler
import app.scan.ScanHelpers
import kotlinx.coroutines.MainScope
import app.task.DeferredTask
import app.textedit.VoidAction
import app.ui.dispatch.ActionInvoker
import app.loader.ConfigSource
import app.executor.StatConfig
import app.config.ConfigBridge
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import app.channel.MessageBus
import app.trace.TraceHelper
import io.flutter.embedding.engine.a_2
import io.flutter.plugin.platform.m_2
import com.android.installreferrer.api.InstallReferrerClient
import com.google.android.gms.ads.AdLoader
import com.google.firebase.analytics.FirebaseAnalytics
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Trace
import android.telephony.TelephonyManager
import android.util.Log
import java.util.Objects
import org.json.JSONObject

/**
 * Bridge layer connecting Flutter and native Android.
 * Handles ad operations, analytics, and app initialization.
 */
object AppBridge {

    /**
     * Set once in initialize; AdBridge treats null as not initialized and returns early, false or
     * an empty result.
     */
    private var application: Application? = null
    private var flutterEngine: a_2? = null
    /**
     * Stays null until initialize reaches the channel step, so checkInitialized and sendEvent do
     * nothing before that because they use safe calls.
     */
    private var channelHandler: MethodChannelHandler? = null // 方法通道处理器
    /**
     * Assigned only after the Dart entrypoint has been started; loadAd and isAdReady refuse to act
     * while it is null, and resolveValue fetches per-key values through it.
     */
    var eventCallback: ConfigBridge.Callback? = null

    /**
     * Returned by resolveValue for any key whose callback value is missing or empty.
     */
    private val fallbackValue = Logger2.decode("", "")
    /**
     * Mirrors every property written through setAnalyticsProperty, and is read back there to
     * decide whether one guarded key may still be overwritten.
     */
    val configValues = mutableMapOf<String, String>()
    private val cachedValues = mutableMapOf<String, String>()

    /**
     * Order matters here: referrer state is filled before Dart runs, the engine is stored before
     * channels are registered, and eventCallback is set only after the entrypoint starts.
     */
    fun initialize(
        app: Application,
        args: List<String>,
        referrerSource: String,
        callback: ConfigBridge.Callback
    ) {
        // Stored first because the referrer branch below tests its length to decide whether to
        // push cached properties and start background work.
        ReferrerState.source = referrerSource
        this.application = app
        val engine = a_2(app, null, m_2(), true, false) // 初始化引擎

        // 加载 Flutter Bundle
        val appPath = ConfigSource.instance().settings.app.appBundlePath // 应用包路径
        // Supplies the bundle path, entrypoint name and library path later passed to
        // runBundleAndSnapshotFromLibrary.
        val flutterBundle = StatConfig.Builder(
            appPath,
            Logger2.decode("", "")
        )

        // 处理安装引用
        try {
            val context = app.applicationContext
            // If applicationContext is not an Application, the ClassCastException is caught by the
            // outer catch, which skips all referrer setup but still lets engine startup continue.
            ReferrerState.appContext = context as Application
            // 获取缓存引用码
            ReferrerState.savedCode = ReferrerState.prefs(context)
                .getInt(Logger2.decode("", ""), -1)
            // 获取缓存引用源
            ReferrerState.referrer = ReferrerState.prefs(context)
                .getString(Logger2.decode("", ""), "") ?: ""
            // 获取额外参数
            ReferrerState.referrerExtra = ReferrerState.prefs(context)
                .getString(Logger2.decode("", ""), "") ?: ""

            // Publishes the cached referrer and extra to DeviceInfoUtil before any fresh referrer
            // query completes. On first launch they are empty, because the reads above default to
            // "" and savedCode defaults to -1.
            DeviceInfoUtil.putReferrer(ReferrerState.referrer, ReferrerState.referrerExtra)

            ReferrerState.initState(context)

            // 检查是否有缓存的安装引用码，且本地存储的referrer值不为空
            if (ReferrerState.savedCode != -1 && ReferrerState.referrer.length > 0) {
                // Reached only when both a saved code and a non-empty cached referrer exist; the
                // listener receives the stored utils value and the source so it can reconcile them
                // with the service's answer.
                val installReferrer = ReferrerState.utils.value
                val source = ReferrerState.source
                val client = InstallReferrerClient.newBuilder(context).build()
                client.startConnection(ReferrerStateListener(client, installReferrer, source, context))
            } else {
                // No usable cache: when a source was supplied, the cached id is pushed and
                // background work starts, and in every case a fresh install-referrer query
                // follows.
                if (ReferrerState.source.length > 0) {
                    // 读取已缓存的值并写入用户属性
                    try {
                        // An empty id skips the property write. The inner try keeps a prefs
                        // failure from blocking the referrer query below.
                        val savedId = ReferrerState.prefs(context).getString(Logger2.decode("", ""), "") ?: ""
                        if (savedId.length > 0) {
                            setAnalyticsProperty(context, Logger2.decode("", ""), savedId)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Runs ActionInvoker with argument 2 on its own thread, so initialize does not
                    // wait for it.
                    BackgroundThread { ActionInvoker(context, 2).invoke() }.start()

                    // Launches InstallReferrerCoroutine on a new MainScope, detached from any
                    // lifecycle.
                    ScanHelpers.launchCoroutine(MainScope(), null, InstallReferrerCoroutine(context, null), 3)
                }

                // 获取安装引用信息
                val client = InstallReferrerClient.newBuilder(context).build()
                // The service answers asynchronously, so InstallReferrerListener handles the
                // result after initialize has moved on.
                client.startConnection(InstallReferrerListener(client, context))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 设置会话信息
        DeviceInfoUtil.sessionInfo = VoidAction(1)

        // 构建Dart参数列表，末尾附加签名哈希
        val entrypointArgs = CollectionUtils2.toList(args).apply {
            // Exactly one extra element is always appended as the last Dart argument: the first
            // signature's hash, or the decoded fallback when signatures are missing or the package
            // is not found.
            add(
                try {
                    app.packageManager.getPackageInfo(
                        app.packageName,
                        PackageManager.GET_SIGNATURES
                    ).signatures?.firstOrNull()?.hashCode()?.toString() ?: Logger2.decode("", "")
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    Logger2.decode("", "")
                }
            )
        }

        // 执行Dart代码
        val executor = engine.c
        // An already running executor is left alone and only a warning is logged; the engine is
        // still stored and the channels are still registered below.
        if (executor.isRunning) {
            Log.w("DartExecutor", "Attempted to run a DartExecutor that is already running.")
        } else {
            TraceHelper.begin("")
            try {
                Objects.toString(flutterBundle)
                // Runs the bundle's entrypoint inside the trace section opened just above, passing
                // the arguments built earlier.
                executor.flutterJni.runBundleAndSnapshotFromLibrary(
                    flutterBundle.bundlePath,
                    flutterBundle.entrypointName,
                    flutterBundle.libraryPath,
                    executor.assetManager,
                    entrypointArgs
                )
                // Marked running only after the native call returns without throwing.
                executor.isRunning = true
            } catch (e: Throwable) {
                // On failure the trace section is closed and any error from closing is attached as
                // suppressed, so the original exception leaves initialize. At that point
                // flutterEngine, eventCallback and channelHandler are still unset.
                try {
                    Trace.endSection()
                } catch (suppressed: Throwable) {
                    e.addSuppressed(suppressed)
                }
                throw e
            }
            // Closes the trace section on the success path.
            Trace.endSection()
        }
        flutterEngine = engine

        // 注册回调
        this.eventCallback = callback

        Logger2.decode("", "")

        // 初始化方法通道处理器
        MethodChannelHandler(executor).also {
            // The same handler is stored for sendEvent and checkInitialized and is also given to
            // the lifecycle tracker, so both share one channel.
            channelHandler = it
            // 注册Activity生命周期回调
            app.registerActivityLifecycleCallbacks(LifecycleTracker(it))
        }

        // 为各消息通道注册处理器
        val channelExecutor = flutterEngine?.c

        // Registers twelve channels. Six use AdHandler.codec, four use NativeHostApi.codec and two
        // use NativeCallbackApi.codec, and each has its own handler instance; the names come from
        // decoded strings.
        if (channelExecutor != null) {
            MessageBus(channelExecutor, Logger2.decode("", ""), AdHandler.codec, null)
                .setHandler(com.google.android.spw.fc.hssf.formula.a_2(2))
            MessageBus(channelExecutor, Logger2.decode("", ""), AdHandler.codec, null)
                .setHandler(ErrorLogger(17))
            MessageBus(channelExecutor, Logger2.decode("", ""), AdHandler.codec, null)
                .setHandler(com.google.android.spw.edit.wp.a_2(3))
            MessageBus(channelExecutor, Logger2.decode("", ""), AdHandler.codec, null)
                .setHandler(ReplyHandler(7))
            MessageBus(channelExecutor, Logger2.decode("", ""), AdHandler.codec, null)
                .setHandler(com.facebook.appevents.l_2(4))
            MessageBus(channelExecutor, Logger2.decode("", ""), AdHandler.codec, null)
                .setHandler(CallbackAdapter(27))

            MessageBus(channelExecutor, Logger2.decode("", ""), NativeHostApi.codec, null)
                .setHandler(ReplyHandler(8))
            MessageBus(channelExecutor, Logger2.decode("", ""), NativeHostApi.codec, null)
                .setHandler(com.facebook.appevents.l_2(5))
            MessageBus(channelExecutor, Logger2.decode("", ""), NativeHostApi.codec, null)
                .setHandler(CallbackAdapter(28))
            MessageBus(channelExecutor, Logger2.decode("", ""), NativeHostApi.codec, null)
                .setHandler(MultiCallback(29))

            MessageBus(channelExecutor, Logger2.decode("", ""), NativeCallbackApi.codec, null)
                .setHandler(com.google.android.spw.fc.hssf.formula.a_2(3))
            MessageBus(channelExecutor, Logger2.decode("", ""), NativeCallbackApi.codec, null)
                .setHandler(ErrorLogger(18))
        }
    }

    /**
     * One decoded key is guarded: once configValues holds a particular decoded value for it, later
     * writes are dropped. Otherwise the map is updated before Firebase, so the map changes even if
     * the Firebase call throws. All exceptions are swallowed.
     */
    private fun setAnalyticsProperty(context: Context, key: String, value: String) {
        try {
            // 该键已存有指定值时不再覆盖
            if (key == Logger2.decode("", "") &&
                configValues.containsKey(key) &&
                configValues[key] == Logger2.decode("", "")) return

            configValues[key] = value
            FirebaseAnalytics.getInstance(context).setUserProperty(key, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The callback is wrapped and sent through callFlutter. If channelHandler is null, nothing
     * runs and the callback is never invoked; false is reported only when callFlutter itself
     * throws.
     */
    fun checkInitialized(callback: SwitchLambda?) {
        try {
            channelHandler?.callFlutter(Logger2.decode("", ""), ActionClickListenerP(callback, 5))
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.invoke(false)
        }
    }

    fun sendEvent(type: String, message: String?) {
        try {
            channelHandler?.let {
                // Posts to the handler's main-thread Handler, so delivery happens later on the
                // main thread; a null message is passed through as is.
                it.mainHandler.post(DeferredTask(9, it, type, message))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun logTimedEvent(name: String?, args: String?, durationMs: Long) {
        // Two fixed entries, then name, args, duration and the current wall-clock millis. org.json
        // drops a key when put is given null, so a null name or args is simply absent from the
        // payload.
        val map = JSONObject().apply {
            put(Logger2.decode("", ""), Logger2.decode("", ""))
            put(Logger2.decode("", ""), Logger2.decode("", ""))
            put(Logger2.decode("", ""), name)
            put(Logger2.decode("", ""), args)
            put(Logger2.decode("", ""), durationMs)
            put(Logger2.decode("", ""), System.currentTimeMillis())
        }
        // Sent as a JSON string through sendEvent, so it is lost silently before initialize has
        // set channelHandler.
        sendEvent(Logger2.decode("", ""), map.toString())
    }

    /**
     * 广告桥接实现
     */
    object AdBridge : AdHandler {
        /**
         * Returns silently before initialize; types matching neither decoded case are ignored.
         */
        override fun loadAd(type: String) {
            val app = application ?: return
            if (eventCallback == null) return

            Logger2.decode("", "")
            Logger2.decode("", "")

            Logger2.log("ad_log FlutterConfig loadAd: $type")

            when (type) {
                Logger2.decode("", "") -> {
                    // When RemoteConfig allows it, the splash ad is loaded only if an activity is
                    // current. Otherwise Flutter is told at once with false, so it does not wait
                    // for an ad.
                    if (RemoteConfig.getInstance().shouldShowSplashAd(app)) {
                        AppListModel.currentActivity?.let { context ->
                            SplashNewUserConfig.getInstance(context).loadAd(context)
                        }
                    } else {
                        channelHandler?.invokeFlutter(type, false, VoidAction(4))
                    }
                }
                Logger2.decode("", "") -> {
                    val presenter = LanguageSelectPresenter
                    if (RemoteConfig.getInstance().shouldShowNativeAd(app)) {
                        // No current activity or a RemoteConfig refusal means nothing happens at
                        // all, with no callback to Flutter.
                        val activity: Context? = AppListModel.currentActivity
                        if (activity != null) {
                            val applicationContext = activity.applicationContext
                            val callbacks = AdEventHub.callbacks
                            MobileAdsHelper.init(applicationContext)
                            // 未在加载且没有已有广告时才发起请求
                            if (!presenter.isLoading && presenter.mNativeAd == null && presenter.mPendingAd == null) {
                                val adContext = applicationContext.applicationContext
                                // A reusable ad is handed over by presenter.reuse instead of
                                // issuing a new AdLoader request.
                                if (presenter.canReuse(adContext)) {
                                    presenter.reuse(adContext)
                                } else {
                                    try {
                                        val builder = AdLoader.Builder(adContext, presenter.getAdUnitId(adContext))
                                        builder.c(AdLoadListener(presenter, adContext))
                                        presenter.requestAd(adContext, builder)
                                        // Set only after requestAd returns; if building or
                                        // requesting throws, the catch resets it so a later call
                                        // can retry.
                                        presenter.isLoading = true
                                        val msg = presenter.logTag() + " load"
                                        if (AdLog.enabled) {
                                            Log.e("ad_log", msg)
                                        }
                                        // The same message is logged to Logcat when AdLog is
                                        // enabled, and always goes to the shared log callback.
                                        callbacks.logCallback?.invoke(adContext, msg)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        presenter.isLoading = false
                                        // Failure is reported to both the presenter's listener, as
                                        // tag plus exception message, and the shared error
                                        // callback.
                                        presenter.loadListener?.onAdFailed(presenter.logTag() + ":" + e.message)
                                        e.printStackTrace()
                                        callbacks.errorCallback?.invoke(adContext, e)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Unknown keys and an uninitialized bridge both give false.
         */
        override fun isAdReady(key: String): Boolean {
            if (application?.applicationContext == null || eventCallback == null) return false

            Logger2.decode("", "")
            Logger2.decode("", "")

            Logger2.log("ad_log FlutterConfig isHadAd: $key")

            return when (key) {
                Logger2.decode("", "") -> {
                    AppListModel.currentActivity?.let {
                        // This return leaves isAdReady directly; without a current activity the
                        // branch falls through to false.
                        return SplashNewUserConfig.getInstance(it).isAdLoaded(it)
                    }
                    false
                }
                Logger2.decode("", "") -> {
                    // Only a finished native ad counts; a pending or loading one reports false.
                    LanguageSelectPresenter.mNativeAd != null
                }
                else -> false
            }
        }

        /**
         * Three paths: one decoded key builds a joined status string, another returns device build
         * JSON, and any other key is resolved through eventCallback. Any exception yields "", not
         * fallbackValue.
         */
        override fun resolveValue(key: String): String {
            return try {
                if (Logger2.decode("", "").equals(key)) {
                    // 构建综合信息字符串
                    val parts = mutableListOf<String>()

                    // With no application the list stays empty and the joined result is "".
                    // Otherwise the part order fixes each field's position in the output.
                    application?.let { app ->
                        parts.add(
                            if (eventCallback == null) Logger2.decode("", "")
                            else true.toString()
                        )

                        parts.add(DeviceInfoUtil.isEmulator().toString())

                        parts.add(
                            try {
                                val telephonyManager = app.getSystemService(
                                    Logger2.decode("", "")
                                ) as TelephonyManager
                                // 检查SIM卡状态
                                val hasSim = when {
                                    // From API 26 NOT_READY also counts as no SIM. Any failure,
                                    // including a failed cast of the service, reports "false".
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                                        val simState = telephonyManager.simState
                                        simState != TelephonyManager.SIM_STATE_ABSENT &&
                                                simState != TelephonyManager.SIM_STATE_UNKNOWN &&
                                                simState != TelephonyManager.SIM_STATE_NOT_READY
                                    }
                                    else -> {
                                        val simState = telephonyManager.simState
                                        simState != TelephonyManager.SIM_STATE_ABSENT &&
                                                simState != TelephonyManager.SIM_STATE_UNKNOWN
                                    }
                                }
                                hasSim.toString()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                false.toString()
                            }
                        )

                        parts.add(Logger2.decode("", ""))

                        // Integer resource read from the app's resources and added as text.
                        parts.add(app.resources.getInteger(2131427340).toString())

                        parts.add(ReferrerState.currentVersion().toString())

                        parts.add(
                            DeviceInfoUtil.getSimCountry(app).let {
                                // Empty SIM country is replaced by a decoded default, so the field
                                // is never blank.
                                if (it.length == 0) Logger2.decode("", "") else it
                            }
                        )

                        // The country code lookup receives a callback-provided value that may be
                        // null when eventCallback is unset.
                        parts.add(
                            DeviceInfoUtil.getCountryCode(
                                app,
                                eventCallback?.getValue(
                                    application,
                                    Logger2.decode("", "")
                                )
                            ).let {
                                if (it.length == 0) Logger2.decode("", "") else it
                            }
                        )

                        // Records only whether a referrer source was supplied to initialize, as
                        // one of two decoded markers.
                        parts.add(
                            if (ReferrerState.source.length > 0) Logger2.decode("", "")
                            else Logger2.decode("", "")
                        )

                        parts.add(Logger2.decode("", ""))
                    }

                    parts.joinToString(separator = Logger2.decode("", ""))
                } else if (Logger2.decode("", "")
                        .equals(key)
                ) {
                    DeviceInfoUtil.buildInfoJson()
                } else {
                    // Composite keys are split and each part is resolved separately. For example,
                    // if part a gives "x" and part b gives "", the output is "x", the separator,
                    // then fallbackValue.
                    if (StringUtils2.containsText(key, Logger2.decode("", ""), false)) {
                        // 处理复合键
                        val keys = key.split(Logger2.decode("", ""))
                        keys.map { k ->
                            eventCallback?.getValue(application, k)
                                ?.takeUnless { it.length == 0 }
                                ?: fallbackValue
                        }.joinToString(separator = Logger2.decode("", ""))
                    } else {
                        eventCallback?.getValue(application, key)
                            ?.takeUnless { it.length == 0 }
                            ?: fallbackValue
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

        /**
         * Acts only when the flag key is true. Every other String-valued entry becomes a user
         * property, and non-strings are skipped. Returning true stops logFirebaseEvent. An
         * exception mid-loop returns false after some properties may already be set, so the
         * payload is then treated as an event.
         */
        private fun applyRemoteConfig(app: Application, json: JSONObject): Boolean {
            try {
                val key = Logger2.decode("", "")
                if (json.optBoolean(key)) {
                    val keys = json.keys()
                    while (keys.hasNext()) {
                        val k = keys.next()
                        if (k != key) {
                            json.opt(k)?.takeIf { it is String }?.let { value ->
                                setAnalyticsProperty(app, k, value as String)
                                // 如果回调为空，记录配置信息
                                if (eventCallback == null) {
                                    // Without a callback, each applied pair is also written to
                                    // Logcat.
                                    Log.e(Logger2.decode("", ""), "$k=$value")
                                }
                            }
                        }
                    }
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * Malformed JSON throws in the constructor and is swallowed, so nothing is logged.
         */
        override fun logFirebaseEvent(payload: String) {
            try {
                val app = application ?: return
                val json = JSONObject(payload)

                // 先尝试应用远程配置
                if (applyRemoteConfig(app, json)) return

                // 构建Firebase事件参数
                var eventName = ""
                val params = Bundle().apply {
                    json.keys().forEach { key ->
                        val value = json.opt(key)
                        if (value != null) {
                            when {
                                // The name key is removed from the parameters only when its value
                                // is a String; otherwise it falls through and is stored like any
                                // other parameter.
                                key == Logger2.decode("", "") &&
                                        value is String -> eventName = value // 事件名称特殊处理
                                // Strings, ints, longs, doubles and booleans keep their types;
                                // nested objects, arrays and JSON nulls are dropped.
                                value is String -> putString(key, value)
                                value is Int -> putInt(key, value)
                                value is Long -> putLong(key, value)
                                value is Double -> putDouble(key, value)
                                value is Boolean -> putBoolean(key, value)
                            }
                        }
                    }
                }

                // 发送事件
                if (eventName.isNotEmpty()) {
                    // Without a String event name nothing is sent, even if parameters were
                    // collected.
                    FirebaseAnalytics.getInstance(app).logEvent(eventName, params)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
