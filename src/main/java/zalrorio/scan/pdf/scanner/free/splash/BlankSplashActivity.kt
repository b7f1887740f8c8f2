package zalrorio.scan.pdf.scanner.free.splash

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import zalrorio.scan.pdf.scanner.free.main.MainActivity

/**
 * Started just before the process ends after a language change; it opens the main screen in the
 * new process, in the newly stored language, without a splash.
 */
class BlankSplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MainActivity.start(this)
        finish()
    }
}
