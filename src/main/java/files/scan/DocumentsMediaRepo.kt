package files.scan

import android.content.Context
import android.os.Environment
import app.misc.MiscUtils
import java.io.File

class DocumentsMediaRepo : BaseMediaRepo() {
    final override val types: List<Int>
        get() = MiscUtils.singletonListOf(1)

    final override fun getDocumentDir(context: Context): File {
        // This is a public Documents subfolder, created on each call if it is missing. The mkdirs
        // result is ignored.
        val dir = File(Environment.getExternalStorageDirectory().path + "/" + Environment.DIRECTORY_DOCUMENTS + "/ACE Scanner")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    final override fun getInternalDir(context: Context): File {
        // This never returns null, so LocalScanAction always scans it for this repo.
        val dir = File(context.filesDir.absolutePath + "/ipff")
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    companion object Factory {
        @Volatile
        private var instance: DocumentsMediaRepo? = null

        /** The repo's factory, under the name its callers use. */
        val factory: Factory get() = this

        /** Creates the shared repo if needed and makes sure both of its folders exist. */
        fun init(context: Context): DocumentsMediaRepo = getInstance(context).also {
            it.getDocumentDir(context)
            it.getInternalDir(context)
        }

        /** Re-makes the repo's folders when they were removed, before a file is added to them. */
        fun refresh(context: Context): DocumentsMediaRepo = init(context)

        fun getInstance(context: Context): DocumentsMediaRepo {
            var local = instance
            if (local == null) {
                synchronized(this) {
                    local = instance
                    if (local == null) {
                        val newInstance = DocumentsMediaRepo()
                        instance = newInstance
                        local = newInstance
                    }
                }
            }
            return local!!
        }
    }
}
