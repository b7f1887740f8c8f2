package zalrorio.scan.pdf.scanner.free

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import app.analytics.AnalyticsTracker
import app.bridge2.AppBridge
import app.compat.ActivityLifecycleObserver
import app.compat.ActivityTracker
import app.compat.ProxyBillingWatcher
import app.config.ConfigBridge
import app.dispatch3.CallbackDispatcher
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import config.ConfigProvider

/**
 * The process-wide set-up that PDFApplication.onCreate runs: the analytics trackers' application,
 * the activity tracker with its listeners, the analytics instance id that purchases are reported
 * with, and the engine bridge, which reads the install referrer and answers the engine's config
 * questions from the app's config.
 */
object AppSetup {
    fun run(app: PDFApplication) {
        // The event trackers send to Firebase Analytics once they hold the application.
        AnalyticsTracker.setupChannel(app)
        // Every activity's lifecycle reaches the tracker's listeners; the billing watcher is one.
        val tracker = ActivityTracker.provider.getInstance()!!
        tracker.callbacks.add(ProxyBillingWatcher.holder.getInstance())
        app.registerActivityLifecycleCallbacks(tracker)
        // The app going to the foreground and background (ON_RESUME, ON_STOP of the process).
        ProcessLifecycleOwner.get().lifecycle.addObserver(ActivityLifecycleObserver(tracker))

        // CallbackDispatcher kind 12 stores the id for the purchase reports.
        @Suppress("UNCHECKED_CAST")
        (FirebaseAnalytics.getInstance(app).appInstanceId as Task<Any?>)
            .addOnCompleteListener(CallbackDispatcher(app, 12))

        AppBridge.initialize(app, emptyList(), "", object : ConfigBridge.Callback {
            override fun getValue(application: Application?, key: String): String? =
                ConfigProvider.getInstance().getString(key, null)
        })
    }
}
