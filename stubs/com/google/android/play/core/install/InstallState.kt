// A stand-in for Play In-App Updates' install state, because the Play Store that installs updates
// is not on this machine: no update is ever downloaded or installed here.
package com.google.android.play.core.install

/** The state of an update's download and install. */
class InstallState(
    private val installStatus: Int,
    private val bytesDownloaded: Long,
    private val totalBytesToDownload: Long
) {
    /** One of the install status codes (4 installed, 5 failed, 6 canceled, ...). */
    fun installStatus(): Int = installStatus

    fun bytesDownloaded(): Long = bytesDownloaded

    fun totalBytesToDownload(): Long = totalBytesToDownload
}

/** Told of each change of an update's install state. */
fun interface InstallStateUpdatedListener {
    fun onStateUpdate(state: InstallState)
}
