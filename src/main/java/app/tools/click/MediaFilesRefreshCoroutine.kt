/*
 * Suspending task that takes the media repo from the fragment and refreshes its files for the
 * activity, passing null as the last argument.
 */
package app.tools.click

import app.dialog2.BaseActivity
import files.scan.FileOperations
import zalrorio.scan.pdf.scanner.free.main.tools.BaseToolsMediaFilesFragment

class MediaFilesRefreshCoroutine(
    private val fragment: BaseToolsMediaFilesFragment,
    private val activity: BaseActivity
) {
    suspend fun run() {
        val repo = fragment.getMediaRepo()
        FileOperations.refreshFiles(repo, activity, null)
    }
}
