package app.upgrade

/** Told how an update flow that a screen started has ended (an Activity result code). */
fun interface UpdateLauncher {
    fun onResult(resultCode: Int)
}
