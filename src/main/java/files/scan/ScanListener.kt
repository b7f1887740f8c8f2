/*
 * Receives a scanned file list; FullScanAction passes silent as false, on the main thread.
 */
package files.scan

import files.media.MediaFileModel

interface ScanListener {
    fun onFilesScanned(files: List<MediaFileModel>, silent: Boolean)
}
