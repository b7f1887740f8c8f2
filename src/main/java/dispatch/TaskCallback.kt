package dispatch

import android.net.Uri
import download.RuleDownloadTask
import ml.ModelCatalog
import ml.WeightModel
import java.io.File
import zalrorio.scan.pdf.scanner.free.logic.importfiles.ImportFilesActivity

/**
 * Work kept for later; [kind] chooses it. 4: the import screen imports the picked file once the
 * paywall is closed. 5: a model entry takes its loaded model and rule file.
 */
class TaskCallback(private val kind: Int, private val first: Any?, private val second: Any?) :
    Runnable, RuleDownloadTask.Callback {

    override fun run() {
        if (kind == 4) {
            (first as ImportFilesActivity).importFile(second as Uri)
        }
    }

    override fun loadRules(file: File) {
        if (kind == 5) {
            val entry = first as ModelCatalog.Entry
            entry.model = second as WeightModel
            entry.ruleFile = file
        }
    }
}
