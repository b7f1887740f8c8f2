package zalrorio.scan.pdf.scanner.free.splash

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /** A first run leads from the launcher to the language selection once the splash's wait is over. */
    @Test
    fun firstRunLeadsToLanguageSelection() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)

        Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))

        val next = shadowOf(app).nextStartedActivity
        assertEquals(LanSelectActivity::class.java.name, next?.component?.className)
    }
}
