package zalrorio.scan.pdf.scanner.free.utils.debug

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** Debug screen for the store's purchase flow (settings > debug > GP pay); it grants nothing. */
class DebugSubscribeActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context) = context.startActivity(Intent(context, DebugSubscribeActivity::class.java))
    }
}
