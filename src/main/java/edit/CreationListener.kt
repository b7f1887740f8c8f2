package edit

import android.app.Activity
import android.os.Handler
import android.os.Looper
import zalrorio.scan.pdf.scanner.free.logic.removebg.FinishActivityCoroutine
import zalrorio.scan.pdf.scanner.free.logic.removebg.RemoveBgPagesActivity

/**
 * Told, on any thread, that the document created from an editing screen is ready. Kind 1: the
 * filter screen answers RESULT_OK and closes; kind 2: the erase screen completes its progress,
 * answers 312 and closes (both on the main thread).
 */
class CreationListener(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) {
            Handler(Looper.getMainLooper()).post { (target as Activity).run { setResult(Activity.RESULT_OK); finish() } }
        }
        if (kind == 2) {
            Handler(Looper.getMainLooper()).post { FinishActivityCoroutine(target as RemoveBgPagesActivity).run() }
        }
    }
}
