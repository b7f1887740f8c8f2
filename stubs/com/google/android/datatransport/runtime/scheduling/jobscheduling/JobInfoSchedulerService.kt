// A stand-in for Google data transport's upload job service, because data transport (the upload of
// logged events) is not part of this build: no upload job is ever scheduled, so it has no work.
package com.google.android.datatransport.runtime.scheduling.jobscheduling

import android.app.job.JobParameters
import android.app.job.JobService

class JobInfoSchedulerService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean = false

    override fun onStopJob(params: JobParameters?): Boolean = false
}
