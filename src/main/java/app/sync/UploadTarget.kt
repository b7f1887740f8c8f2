package app.sync

/** Where a batch of stored events is uploaded: the backend's name and its extra data. */
class UploadTarget(val backendName: String, val extras: ByteArray? = null)
