/*
 * Checks under Robolectric that a returning user's launch asks for the splash's full-screen ad,
 * gets none, and still reaches the main screen and then the camera. The test turns the guide off
 * and registers an AdCallback on the SplashNewUserConfig singleton that records each callback it
 * receives. It then starts the launcher activity and advances the main looper. Finally it checks
 * the recorded events, the next started screen and the main screen's own ad call. The @After hook
 * turns the guide back on, because the settings singleton outlives each test.
 */
package zalrorio.scan.pdf.scanner.free.splash

import adcallback.AdCallback
import android.os.Looper
import app.filedata.AppSettings
import norrelia.SplashNewUserConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashAdTest {

    /** The settings object outlives a test; the next one starts as a first run again. */
    @After
    fun firstRunAgain() = AppSettings.getInstance(RuntimeEnvironment.getApplication()).setShowGuide(true)

    /** A returning user's splash asks for its full-screen ad, gets none, and the app goes on to the camera. */
    @Test
    fun splashAdIsAskedForNoneShowsAndTheAppGoesOn() {
        val app = RuntimeEnvironment.getApplication()
        // With the guide off, this launch is treated as a returning user's, not a first run.
        AppSettings.getInstance(app).setShowGuide(false)
        val events = ArrayList<String>()
        val splashAd = SplashNewUserConfig.getInstance(app)
        // Each callback appends a tag, so the list shows which callbacks fired and in what order;
        // only "done" means onAdOpened was the sole call, with no load or show reported.
        splashAd.addListener(object : AdCallback() {
            override fun onAdOpened() { events += "done" }
            override fun onAdLoaded() { events += "loaded" }
            override fun onAdShowed(show: Boolean) { events += "showed" }
        })

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        // Fifteen seconds of looper time lets the splash's delayed steps finish, including its
        // wait for the ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        assertEquals(listOf("done"), events)
        assertFalse(splashAd.isAdReady(app))

        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // With no ad ready, showFullscreenAd(false) returns false, yet the main screen stays open
        // and goes on to start CaptureActivity.
        assertFalse(main.showFullscreenAd(false))
        assertFalse(main.isFinishing)
        assertEquals(CaptureActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
