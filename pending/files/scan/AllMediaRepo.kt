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

    companion object {
        @Volatile
        private var instance: AllMediaRepo? = null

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
