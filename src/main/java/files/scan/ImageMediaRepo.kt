/*
 * Supplies the type 2 repo as one lazily made instance. Its document and internal folders come
 * from the shared DocumentsMediaRepo, so both repos use the same directories.
 */
package files.scan

import android.content.Context
import app.misc.MiscUtils
import java.io.File

class ImageMediaRepo : BaseMediaRepo() {
    final override val types: List<Int>
        get() = MiscUtils.singletonListOf(2)

    final override fun getDocumentDir(context: Context): File {
        return DocumentsMediaRepo.getInstance(context).getDocumentDir(context)
    }

    final override fun getInternalDir(context: Context): File {
        return DocumentsMediaRepo.getInstance(context).getInternalDir(context)
    }

    companion object {
        @Volatile
        private var instance: ImageMediaRepo? = null

        /** The repo's factory, under the name its callers use. */
        val factory: Companion get() = this

        fun create(): ImageMediaRepo = getInstance()

        /**
         * Reads the volatile field once without the lock. Only if it is null does it read again
         * under the lock before making the single instance, so racing threads still share one
         * repo.
         */
        fun getInstance(): ImageMediaRepo {
            var local = instance
            if (local == null) {
                synchronized(this) {
                    local = instance
                    if (local == null) {
                        val newInstance = ImageMediaRepo()
                        instance = newInstance
                        local = newInstance
                    }
                }
            }
            return local!!
        }
    }
}
