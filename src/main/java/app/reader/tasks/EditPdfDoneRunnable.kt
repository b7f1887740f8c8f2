package app.reader.tasks

import app.analytics.AnalyticsTracker

/**
 * Run by the reader when an edit that the tools pass started has been saved: it logs the tool as
 * done, as the other tools do.
 */
class EditPdfDoneRunnable : Runnable {
    override fun run() {
        AnalyticsTracker.logAction("tools_pass", "tools_pass_done_editpdf")
    }
}
