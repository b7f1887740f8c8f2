package files.scan

import android.content.Context
import java.io.File

open class AllMediaRepo : BaseMediaRepo() {
    /**
     * The property is final, so subclasses keep all four types.
     */
    final override val types: List<Int>
        get() = listOf(1, 2, 3, 4)

    /**
     * Both directories come from DocumentsMediaRepo, so this repo shares its folders.
     */
    override fun getDocumentDir(context: Context): File {
        return DocumentsMediaRepo.getInstance(context).getDocumentDir(context)
    }

    override fun getInternalDir(context: Context): File {
        return DocumentsMediaRepo.getInstance(context).getInternalDir(context)
    }

    /** Drops the missing files the last query noted, so the next list is built afresh. */
    fun reset() {
        pendingDeletes.clear()
    }

    companion object Factory {
        @Volatile
        private var instance: AllMediaRepo? = null

        /** The repo's factory, under the name its callers use. */
        val factory: Factory get() = this

        /** The shared repo of all four document types. */
        fun create(): AllMediaRepo = getInstance()

        /** Creates the shared repo before a scan or import uses it. */
        fun prepare(): AllMediaRepo = getInstance()

        /** The shared repo, under the name the files tab's item actions use. */
        fun get(): AllMediaRepo = getInstance()

        fun getInstance(): AllMediaRepo {
            var local = instance
            if (local == null) {
                synchronized(this) {
                    local = instance
                    if (local == null) {
                        val newInstance = AllMediaRepo()
                        instance = newInstance
                        local = newInstance
                    }
                }
            }
            return local!!
        }
    }
}
