package app.capture.cut

import zalrorio.scan.pdf.scanner.free.logic.ca.CaptureCutAddActivity

// Runs once all capture jobs are done while finishing: marks the job done and releases capture jobs.
suspend fun finishJobCheck(activity: CaptureCutAddActivity) {
    // The job is marked done before detection resumes and jobs are released.
    activity.markJobDone()
    activity.detectHelper?.setStateTimed(1)
    activity.releaseCaptureJobs()
}
