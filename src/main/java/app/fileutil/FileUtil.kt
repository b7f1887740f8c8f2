/*
 * Blocking file helpers. Copying and reading run on Dispatchers.IO inside suspend functions, while
 * creating, deleting, writing and checking names run on the caller's thread. copyFile walks
 * directory trees recursively and streams each file in 1 KB chunks, and copyPath and transferPath
 * are path-based wrappers over it. The name checks share FileNameFilter.INVALID_FILENAME_CHARS
 * with the text filter.
 */
package app.fileutil

import app.bridge2.ErrorLogger
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("SpellCheckingInspection", "BlockingMethodInNonBlockingContext")
object FileUtil {

    /**
     * A directory is copied by making the target folder and calling this method for each child. A
     * file replaces any content already at toFile. Errors from opening, reading or writing reach
     * the caller after both streams are closed.
     */
    suspend fun copyFile(fromFile: File, toFile: File) {
        withContext(Dispatchers.IO) {
            if (fromFile.isDirectory) {
                if (!toFile.exists()) {
                    toFile.mkdirs()
                }
                // A folder that cannot be listed copies nothing further and raises no error.
                val list = fromFile.list() ?: return@withContext
                for (next in list) {
                    val currentSource = File(fromFile, next)
                    val currentDest = File(toFile, next)
                    copyFile(currentSource, currentDest)
                }
                return@withContext
            }

            if ((toFile.parentFile != null) && (!toFile.parentFile!!.exists())) {
                toFile.parentFile?.mkdirs()
            }
            if (!toFile.exists()) {
                toFile.createNewFile()
            }
            var inputStream: FileInputStream? = null
            var outputStream: FileOutputStream? = null
            try {
                inputStream = FileInputStream(fromFile)
                outputStream = FileOutputStream(toFile)
                val buffer = ByteArray(1024)
                while (true) {
                    val read = inputStream.read(buffer)
                    // read returns -1 at end of file, which ends the loop.
                    if (read <= 0) {
                        break
                    }
                    outputStream.write(buffer, 0, read)
                }
            } catch (th: Throwable) {
                try {
                    inputStream?.close()
                    outputStream?.close()
                } catch (closeError: Throwable) {
                    closeError.printStackTrace()
                }
                throw th
            }
            try {
                inputStream?.close()
                outputStream?.close()
            } catch (th: Throwable) {
                th.printStackTrace()
            }
        }
    }

    /**
     * Closes stream after the copy, including when opening the output or copying fails. It does
     * not create missing parent folders, so createNewFile fails for a file whose folder is
     * missing.
     */
    suspend fun copyFile(stream: InputStream, file: File) {
        withContext(Dispatchers.IO) {
            if (!file.exists()) {
                file.createNewFile()
            }
            var outputStream: FileOutputStream? = null
            try {
                outputStream = FileOutputStream(file)
                val buffer = ByteArray(1024)
                while (true) {
                    val read = stream.read(buffer)
                    if (read <= 0) {
                        break
                    }
                    outputStream.write(buffer, 0, read)
                }
            } catch (th: Throwable) {
                try {
                    stream.close()
                    outputStream?.close()
                } catch (closeError: Throwable) {
                    closeError.printStackTrace()
                }
                throw th
            }
            try {
                stream.close()
                outputStream?.close()
            } catch (th: Throwable) {
                th.printStackTrace()
            }
        }
    }

    /**
     * Lines are joined without their line breaks, so a file holding "a\nb" reads as "ab". Any
     * failure, including a missing file, is logged under "rsff" and gives an empty string.
     */
    suspend fun readStringFromFile(filePath: String): String = withContext(Dispatchers.IO) {
        var img: BufferedReader? = null
        try {
            img = BufferedReader(FileReader(File(filePath)))
            val stringBuilder = StringBuilder()
            var line: String?
            do {
                line = img?.readLine()
                if (line != null) {
                    stringBuilder.append(line)
                }
            } while (line != null)
            img?.close()
            stringBuilder.toString()
        } catch (th: Throwable) {
            ErrorLogger.log("rsff", th)
            ""
        } finally {
            if (img != null) {
                try {
                    img.close()
                } catch (ignore: Throwable) {
                }
            }
        }
    }

    /**
     * A new empty file at path: its folder is made when missing and a file already there is
     * replaced.
     */
    fun createFile(path: String): File {
        val file = File(path)
        file.parentFile?.let { if (!it.exists()) it.mkdirs() }
        if (file.exists()) file.delete()
        file.createNewFile()
        return file
    }

    fun createDirectory(path: String) {
        val dir = File(path)
        if (!dir.exists()) dir.mkdirs()
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing file is no error.
     */
    fun deleteRecursively(file: File): Boolean = !file.exists() || file.deleteRecursively()

    /**
     * Same as deleteRecursively, including true for a missing file.
     */
    fun deleteFile(file: File): Boolean = deleteRecursively(file)

    /**
     * Copies a file or a folder tree from one path to another (see copyFile).
     */
    suspend fun copyPath(fromPath: String, toPath: String) {
        copyFile(File(fromPath), File(toPath))
    }

    /**
     * Copies fromPath to toPath and, with deleteSource, then deletes fromPath: a move that also
     * works across folders.
     */
    suspend fun transferPath(fromPath: String, toPath: String, deleteSource: Boolean) {
        copyFile(File(fromPath), File(toPath))
        // The delete runs only after copyFile returns, so a copy that throws leaves the source in
        // place.
        if (deleteSource) deleteRecursively(File(fromPath))
    }

    /**
     * Creates missing parent folders, then replaces any content with content encoded as UTF-8.
     */
    fun writeStringToFile(content: String, file: File) {
        file.parentFile?.let { if (!it.exists()) it.mkdirs() }
        file.writeText(content)
    }

    /**
     * 1 when name can name a file; -1 when it is blank, holds a character no file name may hold
     * (FileNameFilter) or is longer than 255 bytes.
     */
    fun validateFileName(name: String): Int {
        if (name.isBlank()) return -1
        if (name.any { it in FileNameFilter.INVALID_FILENAME_CHARS }) return -1
        // Counts UTF-8 bytes, not characters: 100 three-byte characters make 300 bytes and fail.
        if (name.toByteArray().size > 255) return -1
        return 1
    }

    /**
     * name with every character no file name may hold replaced by '_'.
     */
    fun sanitizeFileName(name: String): String {
        // For example "a:b?" becomes "a_b_". A result that is empty or only whitespace, such as ""
        // or "  ", becomes "_".
        val safe = name.map { if (it in FileNameFilter.INVALID_FILENAME_CHARS) '_' else it }.joinToString("")
        return safe.ifBlank { "_" }
    }
}
