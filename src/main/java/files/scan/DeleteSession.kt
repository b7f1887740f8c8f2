package files.scan

import android.content.Context

/**
 * One deletion of device files: the context it runs in and the paths removed so far.
 */
class DeleteSession(val context: Context) {
    val deletedPaths = ArrayList<String>()
}
