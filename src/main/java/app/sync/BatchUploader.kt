package app.sync

/** Uploads the events stored for a target in batches, read from its [store]. */
class BatchUploader(@JvmField val store: Store) {
    /** Where events wait for upload. */
    interface Store {
        /** The events still waiting for [target]. */
        fun loadPending(target: UploadTarget): List<Any>
    }
}
