package zalrorio.scan.pdf.scanner.free.logic.pick

import app.album.finishSelected
import app.analytics.AnalyticsTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PickPictureActivity.finishSelectAndReturnResult() {
    val selectedItems = PickPictureRepository.getInstance().getSelectedItems()
    // An empty selection just closes the picker. Otherwise the paths are handed to
    // finishSelected on the IO dispatcher.
    if (selectedItems.isEmpty()) {
        this.finish()
        return
    }
    val paths = ArrayList<String>()
    for (item in selectedItems) {
        paths.add(item.path)
    }
    val logic = thisLogic
    withContext(Dispatchers.IO) {
        finishSelected(paths, logic)
    }
    // Multi-page imports are logged only after the paths have been processed.
    if (paths.size > 1) {
        AnalyticsTracker.logAction("funnel_multipage", "funnel_multipage_import_click")
    }
}
