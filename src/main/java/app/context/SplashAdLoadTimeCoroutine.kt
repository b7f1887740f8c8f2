/*
 * Loads remote config for the splash screen and, if the support-subscription flag is missing,
 * reloads it once a second for up to 15 tries until the flag appears. If the region check passes,
 * it then schedules a LayoutRunnable to fire stavCount seconds after the first load. Both
 * timestamps come through MonotonicClock, so each reading is strictly later than the one before.
 */
package app.context

import app.log.Logger2
import app.pack.MonotonicClock
import app.tools.click.LayoutRunnable
import kotlinx.coroutines.delay
import zalrorio.scan.pdf.scanner.free.feedback.RemoteConfig
import zalrorio.scan.pdf.scanner.free.splash.SplashActivity

suspend fun splashAdLoadTime(activity: SplashActivity) {
    val remoteConfigMark = RemoteConfig.getInstance()
    remoteConfigMark.loadConfig(activity)

    // Strictly increasing timestamp
    var configLoadTime = System.currentTimeMillis()
    val lastTime = MonotonicClock.lastTimeMillis
    if (configLoadTime > lastTime) {
        MonotonicClock.lastTimeMillis = configLoadTime
    } else {
        configLoadTime = lastTime + 1L
        MonotonicClock.lastTimeMillis = configLoadTime
    }
    val pollIntervalMs = 1000L  // each stavCount unit = 1 second
    val POLL_MAX_SECONDS = 15
    var pollCount = 0

    if (!RemoteConfig.getInstance().hasSupportSubscription()) {
        while (pollCount < POLL_MAX_SECONDS) {
            delay(pollIntervalMs)
            RemoteConfig.getInstance().loadConfig(activity)
            if (RemoteConfig.getInstance().hasSupportSubscription()) break
            pollCount++
        }
    }

    Logger2.log("SplashAdLoadTime ${remoteConfigMark.getStavCount(activity)}s")

    if (remoteConfigMark.isSupportSubscriptionGRegion(activity)) {
        val stavMs = remoteConfigMark.getStavCount(activity) * 1000L
        var now = System.currentTimeMillis()
        val lastNow = MonotonicClock.lastTimeMillis
        if (now > lastNow) {
            MonotonicClock.lastTimeMillis = now
        } else {
            now = lastNow + 1L
            MonotonicClock.lastTimeMillis = now
        }
        // Subtracts the time already spent polling: with stavCount 5 and 2300 ms elapsed, the
        // runnable is posted after 2700 ms, and once 5000 ms or more have elapsed it is posted
        // with no delay.
        val stavDelta = stavMs - (now - configLoadTime)
        activity.handler.postDelayed(LayoutRunnable(activity, 23), if (stavMs <= (now - configLoadTime)) 0L else stavDelta)
    }

    if (RemoteConfig.getInstance().isSupportSubscriptionGRegion(activity)) {
        // The event name is built but not used any further
        "ab_splash_get" + SplashActivity.abSplashKey()
    }
}
