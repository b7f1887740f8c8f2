package start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import kotlin.system.exitProcess

/**
 * The README's start command: opens the app as a user does, from the manifest's launcher with the
 * manifest's application class, follows the activities it starts within the app (tapping OK or next
 * where a screen waits for the user, as on the language selection and the guide) up to the main
 * screen, and writes a screenshot of the screen it reaches to target/start/screen.png with that
 * activity's name.
 * Run through [main], which first checks that the launcher and application classes are built.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: android.content.Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("the manifest has no launcher activity")
        var activity: Activity? = null
        val looper = shadowOf(android.os.Looper.getMainLooper())
        repeat(MAX_SCREENS) {
            val next = intent ?: return@repeat
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            val shown = Robolectric.buildActivity(cls, next).setup().get()
            activity = shown
            if (next.component!!.className == MAIN_SCREEN) {
                looper.idleFor(java.time.Duration.ofSeconds(1))
                return@repeat
            }
            // As a user waits: the splash moves on after its ad wait, which runs on delayed messages.
            looper.idleFor(java.time.Duration.ofSeconds(WAIT_SECONDS))
            var started = shadowOf(app).nextStartedActivity
            // As a user goes on: taps the screen's OK or next button until it leads on.
            val button = GO_ON_IDS.map { app.resources.getIdentifier(it, "id", app.packageName) }
                .firstNotNullOfOrNull { id -> if (id == 0) null else shown.findViewById<View>(id)?.takeIf { it.isShown } }
            var taps = 0
            while (started == null && button != null && taps++ < MAX_TAPS) {
                button.performClick()
                looper.idleFor(java.time.Duration.ofSeconds(1))
                started = shadowOf(app).nextStartedActivity
            }
            intent = started?.takeIf { it.component?.packageName == app.packageName }
        }
        val reached = activity!!
        val decor: View = reached.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val out = File("target/start/screen.png").apply { parentFile.mkdirs() }
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("reached ${reached.javaClass.name}; screenshot ${out.absolutePath}")
    }

    companion object {
        private const val MAX_SCREENS = 6
        private const val MAX_TAPS = 5
        private const val MAIN_SCREEN = "zalrorio.scan.pdf.scanner.free.main.MainActivity"

        /** The OK/next buttons of the language selection, the guide pages and the tools pick. */
        private val GO_ON_IDS = listOf("btn_language_ok", "guide_next", "guide_next_wide", "tv_tools_next")
        private const val WAIT_SECONDS = 15L

        @JvmStatic
        fun main(args: Array<String>) {
            val manifest = File("target/merged/AndroidManifest.xml").readText()
            val application = Regex("<application[^>]*android:name=\"([^\"]+)\"").find(manifest)?.groupValues?.get(1)
            val launcher = Regex("<activity[^>]*android:name=\"([^\"]+)\"[^>]*>(?:(?!</activity>).)*android.intent.category.LAUNCHER",
                RegexOption.DOT_MATCHES_ALL).find(manifest)?.groupValues?.get(1)
            for (name in listOfNotNull(application, launcher)) {
                try {
                    Class.forName(name, false, AppStart::class.java.classLoader)
                } catch (e: ClassNotFoundException) {
                    println("the launcher is not built yet: $name is not in the build yet")
                    exitProcess(0)
                }
            }
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
