package app.crop

/** Backup step that currently has no work to do. */
internal class BackupCheckCoroutine {
    /**
     * Returns at once without suspending or touching any state.
     */
    suspend fun run() {
    }
}
