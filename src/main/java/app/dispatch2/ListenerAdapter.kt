/*
 * Routes callbacks from many listener interfaces to one target object, casting target to whatever
 * type each callback needs. Several callbacks also branch on kind: onActivityResult on 18,
 * onResult on 3, 10, 15 and 22, onConfirm on 9, j on 20, and then on 0, each with a default branch
 * for all other kinds. Most callbacks act on the target directly, while some pass work on through
 * tasks, handlers or executors. A mismatched target type only surfaces when the callback runs, as
 * a cast failure.
 */
package app.dispatch2

import abt.AbtException
import actions.FragmentAction
import adflow.SectionHandler
import adlog.AdLogger
import tracking.AdErrorCode
import tracking.AdEvent
import ads.SecondaryAdResponse
import ads.StandardAdResponse
import bridge.HostApi
import bridge.Messages
import channel.MessageChannel
import channel.Reply
import convert.ConvertCallback
import crashnative.NativeComponent
import crashnative.NativeComponentProxy
import dialogs.RenameDialog
import app.wps.preview.BaseWordPreviewActivity
import editor.EditFragment
import events.BundleReceiver
import events.EventRelay
import extractor.SearchSeeker
import extractor.StreamInfo
import inject.Deferred
import inject.Provider
import insets.InsetsListener
import insets.WindowInsetsData
import layout.LayoutTracker
import media.PlayerApi
import mediautil.ListenerList
import mediautil.MediaUtil
import mediautil.ValueConsumer
import msgstats.MessageAnalytics
import promo.PromoHolder
import referrer.ReferrerLogger
import referrer.ReferrerManager
import results.ResultHandler
import results.ResultHost
import scheduling.ContextInitializer
import slides.SlideSource
import strings.StringDecoder
import subtitles.SubtitleGroup
import sync.SyncGuard
import support.ConfigException
import tracking.EventTracker
import app.dispatch4.DispatchRunnable
import window.LayoutState

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

import com.facebook.applinks.AppLinkData
import com.google.android.gms.cloudmessaging.CloudMessage
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.material.search.SearchView
import androidx.core.view.WindowInsetsCompat
import com.google.android.spw.pg.control.Presentation
import com.google.firebase.messaging.FirebaseMessaging
import com.my.target.p0_2

import org.json.JSONArray
import org.json.JSONException

import zalrorio.scan.pdf.scanner.free.main.tools.ToolsPermissionRequester
import app.capture.cut.CameraBaseActivity
import app.fileutil.PermissionUtil
import zalrorio.scan.pdf.scanner.free.view.RenameLayoutView

/**
 * target and kind are fixed at construction and exposed as public JVM fields. With the default
 * kind of -1, every kind switch takes its else branch.
 */
open class ListenerAdapter(
    @JvmField val target: Any? = null, @JvmField val kind: Int = -1
) : Continuation<Any?, Any?>, SyncGuard.CriticalSection<Any?>, AppLinkData.CompletionHandler,
    ResultHost.Listener, ListenerList.Event<Any?>, InsetsListener, SlideSource.Counter,
    RenameLayoutView.Listener, BundleReceiver, Deferred.DeferredHandler<Any?>,
    SearchSeeker.TimestampConverter, ActivityResultCallback<Any?>, com.my.target.T.b,
    ValueConsumer<Any?>, MessageChannel.Handler<Any?>, OnSuccessListener<Any?>, ResultHandler.Listener {

    /**
     * Kind 18 treats result as a map from permission names to Boolean grants. Every other kind
     * treats it as an ActivityResult and forwards it to the target host's listener, if one is set.
     */
    override fun onActivityResult(result: Any?) {
        val target = this.target
        when (kind) {
            18 -> {
                val values: Iterable<*> = (result as Map<*, *>).values
                val tools = target as ToolsPermissionRequester
                // Granted only when every requested permission was granted
                val granted = values.all { it as Boolean }
                // An empty map counts as granted, since all returns true when there are no values.
                // A null listener silently drops the outcome.
                tools.listener?.onPermissionsResult(granted)
            }
            else -> {
                val activityResult = result as ActivityResult
                (target as ResultHost).listener?.onResult(activityResult)
            }
        }
    }

    override fun accept(o: Any?) {
        // A null layout state is forwarded as is.
        val state = o as LayoutState?
        (target as LayoutTracker.Callback).onLayoutChanged(state)
    }

    /** A screen's result callback (resultCallback) takes the same kinds as [onResult]. */
    override fun onResult2(result: ActivityResult) = onResult(result)

    /**
     * Every branch acts only when resultCode is -1, which is Activity.RESULT_OK. A cancel or any
     * other code is ignored.
     */
    override fun onResult(result: ActivityResult) {
        val target = this.target
        when (kind) {
            3 -> {
                if (result.resultCode == -1) {
                    val fragment = target as EditFragment
                    // The edit is applied with the fragment's own pendingIndex and pendingTarget
                    // fields.
                    fragment.applyPending(fragment.pendingIndex, fragment.pendingTarget)
                }
            }
            10 -> {
                if (result.resultCode == -1) {
                    (target as BaseWordPreviewActivity).onEditResult()
                }
            }
            15 -> {
                if (result.resultCode == -1) {
                    // With no promo view there is nothing to hide.
                    val promoView = (target as PromoHolder).promoView
                    if (promoView != null) {
                        promoView.setVisibility(View.GONE)
                    }
                }
            }
            22 -> {
                if (result.resultCode == -1) {
                    (target as Function0<*>).invoke()
                }
            }
            else -> {
                if (result.resultCode == -1) {
                    (target as ConvertCallback).invoke()
                }
            }
        }
    }

    /**
     * Reads the slide count straight from the target presentation.
     */
    override fun slideCount(): Int {
        return (target as Presentation).getRealSlideCount()
    }

    /**
     * Logs only when the FirebaseCrashlytics tag is loggable at level 3, which is Log.DEBUG. It
     * then stores the provided component, even a null one, in the proxy's availableComponent
     * holder.
     */
    override fun handle(provider: Provider<Any?>) {
        val proxy = target as NativeComponentProxy
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null)
        }
        val component = provider.get() as NativeComponent?
        proxy.availableComponent.set(component)
    }

    /**
     * Converts microseconds to a sample index by multiplying by sampleRate before dividing by one
     * million, then clamps the result to 0 through totalSamples minus 1. For example, 1,500,000 at
     * a sampleRate of 44100 gives 66150.
     */
    override fun toTargetTime(timeUs: Long): Long {
        val info = target as StreamInfo
        return MediaUtil.constrainValue(timeUs * info.sampleRate / 1000000L, 0L, info.totalSamples - 1L)
    }

    override fun onApplyInsets(view: View?, insets: WindowInsetsData): WindowInsetsData {
        // The search view's own insets step is private; its public switch shows the status-bar
        // spacer when the window has a top inset.
        (target as SearchView).setStatusBarSpacerEnabled(insets.insets.getInsets(WindowInsetsCompat.Type.statusBars()).top > 0)
        // The insets are returned unchanged.
        return insets
    }

    /**
     * Kind 9 passes a FragmentAction of kind 14 to the preview screen's runWhenReady. Any other
     * kind marks the rename dialog's host as renamed before dismissing the dialog.
     */
    override fun onConfirm() {
        val target = this.target
        when (kind) {
            9 -> {
                val fragment: BaseWordPreviewActivity = target as BaseWordPreviewActivity
                fragment.runWhenReady(FragmentAction(fragment, 14))
            }
            else -> {
                val dialog = target as RenameDialog
                dialog.host.setRenamed(true)
                dialog.dismiss()
            }
        }
    }

    override fun execute(): Any? {
        // Every active context from the event store is scheduled with the value 1, and null is
        // returned as the section's result.
        val initializer = target as ContextInitializer
        for (context in initializer.eventStore.activeContexts()) {
            initializer.scheduler.schedule(context, 1)
        }
        return null
    }

    override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
        // Nothing happens when either the link data or its target URI is null.
        val targetUri: Uri? = appLinkData?.targetUri
        if (targetUri != null) {
            val context = target as Context
            ReferrerManager.markSource(3, context)
            val logger = ReferrerManager.logger.value
            val uriText = targetUri.toString()
            ReferrerLogger.record(logger, 3, uriText, 2, 24)
            EventTracker.setSource(null)
            EventTracker.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            Log.e(StringDecoder.decode("", ""), targetUri.toString())
            val queryParameter = targetUri.getQueryParameter(StringDecoder.decode("", ""))
            // The campaign is stored in memory and in the editor only when the query parameter is
            // present and non-empty. Otherwise only the earlier logging takes place.
            if (queryParameter != null && queryParameter.length > 0) {
                ReferrerManager.campaign = queryParameter
                ReferrerManager.editor(context).putString(StringDecoder.decode("", ""), queryParameter).apply()
                EventTracker.logEvent(context, StringDecoder.decode("", ""), queryParameter)
            }
        }
    }

    /**
     * Passes the target subtitle group to each listener this event is dispatched to.
     */
    override fun invoke(listener: Any?) {
        (listener as PlayerApi.Listener).onSubtitles(target as SubtitleGroup)
    }

    /**
     * Kind 20 hands a present response to the engine. With no response it logs, and if engine.h is
     * true and engine.i is positive it reposts engine.d on engine.a after engine.i milliseconds.
     * Other kinds pass both arguments to the section handler.
     */
    override fun j(response: AdEvent?, error: AdErrorCode?) {
        when (kind) {
            20 -> {
                val standardResponse = response as StandardAdResponse?
                val engine = target as p0_2
                if (standardResponse != null) {
                    engine.b(standardResponse)
                } else {
                    AdLogger.log(null, "StandardAdMasterEngine: No new ad")
                    if (engine.h && engine.i > 0) {
                        val view = engine.a
                        val refreshTask = engine.d
                        // Removing the callback before reposting leaves a single pending copy of
                        // the task instead of stacking repeats.
                        view.removeCallbacks(refreshTask)
                        view.postDelayed(refreshTask, engine.i.toLong())
                    }
                }
            }
            else -> (target as SectionHandler).onResponse(response as SecondaryAdResponse?, error)
        }
    }

    /**
     * The result of query goes at index 0 of a fresh list. Any throwable from query becomes the
     * wrapError list instead, so the sender still gets a reply.
     */
    override fun onMessage(message: Any?, reply: Reply<Any?>) {
        val api = target as HostApi
        val wrapped = ArrayList<Any?>()
        val args = message as ArrayList<*>
        // A null first argument means no mode. Otherwise the argument is an index into
        // Messages.Mode values, and an out-of-range index throws before the try, so no reply is
        // sent.
        val mode = if (args[0] == null) null else Messages.Mode.values()[args[0] as Int]
        val result: List<Any?> = try {
            wrapped.add(0, api.query(mode))
            wrapped
        } catch (exception: Throwable) {
            Messages.wrapError(exception)
        }
        reply.reply(result)
    }

    /**
     * A null message is ignored. Otherwise message.a is passed to MessageAnalytics.logReceived and
     * then messaging.e() is called.
     */
    override fun onSuccess(result: Any?) {
        val message = result as CloudMessage?
        val messaging = target as FirebaseMessaging
        if (message != null) {
            MessageAnalytics.logReceived(message.a)
            messaging.e()
        }
    }

    /**
     * Kind 0 returns a Boolean for whether the task succeeded. Other kinds copy the task's outcome
     * into the target completion source and return null.
     */
    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            0 -> {
                val remoteConfig = target as RemoteConfigClient
                val isActivatedConfigsSet: Boolean
                if (task.isSuccessful) {
                    val fetchedConfigs = remoteConfig.fetchedConfigsCache
                    // Only the cached task swap holds the cache's lock; storage.clear runs after
                    // the lock is released.
                    synchronized(fetchedConfigs) {
                        fetchedConfigs.cachedTask = Tasks.forResult(null)
                    }
                    fetchedConfigs.storage.clear()
                    val container = task.result as com.google.firebase.remoteconfig.internal.b?
                    if (container != null) {
                        // container.d is passed to the A/B testing client only when that client
                        // exists. A parse or update failure is logged and does not stop the
                        // rollouts step below.
                        val abtExperiments: JSONArray = container.d
                        val abTesting = remoteConfig.abTesting
                        if (abTesting != null) {
                            try {
                                abTesting.replaceAllExperiments(RemoteConfigClient.toExperimentList(abtExperiments))
                            } catch (exception: JSONException) {
                                Log.e(
                                    "FirebaseRemoteConfig", "Could not parse ABT experiments from the JSON response.",
                                    exception
                                )
                            } catch (exception2: AbtException) {
                                Log.w("FirebaseRemoteConfig", "Could not update ABT experiments.", exception2)
                            }
                        }
                        val rolloutsHandler = remoteConfig.rolloutsHandler
                        try {
                            // A single state object is shared by one DispatchRunnable of kind 0
                            // per subscriber, each run on the handler's executor. A
                            // ConfigException while building the state skips every subscriber.
                            val rolloutsState = rolloutsHandler.stateFactory.fromContainer(container)
                            for (subscriber in rolloutsHandler.subscribers) {
                                rolloutsHandler.executor.execute(DispatchRunnable(0, subscriber, rolloutsState))
                            }
                        } catch (exception3: ConfigException) {
                            Log.w(
                                "FirebaseRemoteConfig",
                                "Exception publishing RolloutsState to subscribers. Continuing to listen for changes.",
                                exception3
                            )
                        }
                    } else {
                        Log.e(
                            "FirebaseRemoteConfig",
                            "Activated configs written to disk are null."
                        )
                    }
                    // The result is true for any successful task, even when the container was
                    // null.
                    isActivatedConfigsSet = true
                } else {
                    isActivatedConfigsSet = false
                }
                return isActivatedConfigsSet
            }
            else -> {
                val succeeded = task.isSuccessful
                val source = target as TaskCompletionSource<Any?>
                if (succeeded) {
                    source.setResult(task.result)
                } else if (task.exception != null) {
                    source.setException(task.exception!!)
                }
                return null
            }
        }
    }

    /**
     * Forwards the bundle, even a null one, to the relay's receiver.
     */
    override fun onBundle(bundle: Bundle?) {
        (target as EventRelay).receiver.onBundle(bundle)
    }

    // The camera permission refusal sheet's buttons (kind 8, the target a camera screen): the
    // primary asks for the camera again under request code 101, which the screen's
    // onRequestPermissionsResult answers; the secondary and a back press leave the camera screen.
    fun onPrimary() {
        PermissionUtil.requestCameraPermission(target as CameraBaseActivity, 101, false)
    }

    fun onSecondary() {
        (target as CameraBaseActivity).finish()
    }

    fun onCancel() {
        (target as CameraBaseActivity).finish()
    }
}
