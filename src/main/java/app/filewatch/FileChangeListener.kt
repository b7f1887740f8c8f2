/*
 * Receiver of file and content changes from DirectoryObserver and MediaContentObserver.
 */
package app.filewatch

import android.net.Uri

interface FileChangeListener {

    fun onFileAdded(path: String)
    fun onFileRemoved(path: String)
    fun onContentChanged(contentUri: Uri?)
    fun onFileChanged(path: String)
}
