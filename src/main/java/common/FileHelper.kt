package common

import java.io.File

/** File system helpers of the main screen. */
object FileHelper {
    /** Makes [dir] (and its parents) when it does not exist yet. */
    @JvmStatic
    fun prepareDir(dir: File) {
        if (!dir.exists()) dir.mkdirs()
    }
}
