package zalrorio.scan.pdf.scanner.free.utils

import app.dratetro.DynamicLoadRegistry

/**
 * Ends the converter download's loading look on every screen that shows it: each controller
 * redraws from the download state, so one that is no longer loading drops its spinner.
 */
fun hideLoading() {
    DynamicLoadRegistry.controllers.forEach { it.refreshViews() }
}
