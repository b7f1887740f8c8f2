package ml

import java.io.File

/**
 * The folder where downloaded model and rule files are kept; [root] is set by the app at start,
 * and the system's temporary folder is used until then.
 */
object ModelFileStore {
    @JvmStatic
    var root: File? = null

    @JvmStatic
    fun directory(): File {
        val dir = File(root ?: File(System.getProperty("java.io.tmpdir") ?: "."), "models")
        dir.mkdirs()
        return dir
    }
}
