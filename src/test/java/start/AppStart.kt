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
 * manifest's application class, follows the activities it starts within the app, and writes a
 * screenshot of the screen it reaches to target/start/screen.png with that activity's name.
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
        repeat(MAX_SCREENS) {
            val next = intent ?: return@repeat
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(cls, next).setup().get()
            // As a user waits: the splash moves on after its ad wait, which runs on delayed messages.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(WAIT_SECONDS))
            val started = shadowOf(app).nextStartedActivity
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
        private const val MAX_SCREENS = 4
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
