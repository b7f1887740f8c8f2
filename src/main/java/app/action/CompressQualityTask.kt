/*
 * Starts compressing the selected files from the compress screen. Only selected models whose
 * source file still exists are kept, and an analytics action is logged. On the main thread, an
 * empty result shows a message; otherwise a copy of the list goes to checkPermission on an IO
 * coroutine. run is a suspend function, so it must be called from a coroutine.
 */
package app.action

import app.analytics.AnalyticsTracker
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.main.tools.compress.ToolsCompressPDFActivity
import zalrorio.scan.pdf.scanner.free.utils.showMessage

class CompressQualityTask(private val activity: ToolsCompressPDFActivity) {

    suspend fun run() {

        // A null app state or adapter leaves this null, and then nothing is shown or started.
        val filteredPdf = activity.appState?.compressAdapter?.selectedItems?.filter {
            File(it.originPath).exists()
        }
        AnalyticsTracker.logAction("tools_pass", "tools_pass_done_compress")

        withContext(Dispatchers.Main){
            if (filteredPdf != null) {
                if (filteredPdf.isEmpty()) {
                    showMessage(
                        activity,
                        activity.getString(R.string.no_pdf_file_to_compress)
                    )
                } else {
                    // Compression runs off the main thread, on the compressing screen that
                    // checkPermission opens; that screen's success closes this one.
                    activity.launch(Dispatchers.IO) {
                        activity.checkPermission(ArrayList(filteredPdf))
                    }
                }
            }
        }




    }
}
