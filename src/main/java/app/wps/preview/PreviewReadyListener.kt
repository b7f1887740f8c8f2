package app.wps.preview

/** Told when a Word preview has loaded its document and can be shown. */
interface PreviewReadyListener {
    fun onPreviewReady()
}
