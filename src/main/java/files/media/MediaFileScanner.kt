/*
 * Walks a directory tree without recursion, using an explicit stack, and appends a media model for
 * each file whose lowercased name ends with an extension of one of the requested type codes.
 * Directories named with a leading dot, those the access checker marks restricted and those that
 * cannot be listed are skipped together with everything under them. Results go into the caller's
 * list, which is never cleared, so repeated calls add to it.
 */
package files.media

import app.bridge2.ErrorLogger
import app.compat.FileAccessChecker

import android.content.Context

import java.io.File
import java.util.ArrayList
import java.util.Locale
import java.util.Stack

object MediaFileScanner {

    @JvmStatic
    fun collectMatchingFiles(
        context: Context,
        root: File?,
        types: List<Number>,
        accumulator: ArrayList<MediaFileModel>
    ) {
        // A null or missing root adds nothing.
        if (root == null || !root.exists()) return

        try {
            val stack = Stack<File>()
            stack.push(root)

            while (!stack.isEmpty()) {
                val dir = stack.pop()
                val dirName = dir.name
                // Only directories are tested for a leading dot, the root included; hidden files
                // inside a visited directory are still matched.
                if (dirName.startsWith(".")) continue

                val dirPath = dir.absolutePath
                val isRestricted = try {
                    val alt = File(dirPath)
                    FileAccessChecker.isRestrictedDirectory(context, alt)
                } catch (e: Exception) {
                    ErrorLogger.logError("pdmisdf", e)
                    false
                }
                if (isRestricted) continue

                val entries = dir.listFiles() ?: continue
                for (entry in entries) {
                    if (entry == null) continue

                    if (entry.isFile) {
                        // Each requested type is tried separately, so a file is added once per
                        // matching entry in types, and twice if a code is listed twice.
                        for (typeSlot in types) {
                            val typeCode = typeSlot.toInt()
                            // 2 = Word, 3 = spreadsheet, 4 = presentation, anything else = PDF
                            val extensions = when (typeCode) {
                                2 -> FileExtensions.wordExtensions
                                3 -> FileExtensions.spreadsheetExtensions
                                4 -> FileExtensions.presentationExtensions
                                else -> FileExtensions.pdfExtensions
                            }
                            val entryName = entry.name.lowercase(Locale.ROOT)
                            var matched = false
                            for (ext in extensions) {
                                if (entryName.endsWith(ext)) {
                                    matched = true
                                    break
                                }
                            }
                            if (matched) {
                                val model = MediaFileModel.Factory.fromFile(entry)
                                // The requested code replaces the type fromFile detected; any code
                                // other than 2, 3 or 4 searches PDF extensions but is stored as
                                // given.
                                model.fileType = typeCode
                                accumulator.add(model)
                            }
                        }
                    } else if (entry.isDirectory) {
                        // Subdirectories are popped last-in first-out, so the last one listed is
                        // walked next.
                        stack.push(entry)
                    }
                }
            }
        } catch (e: Throwable) {
            // An error anywhere ends the whole walk, and the models added so far stay in the
            // accumulator.
            ErrorLogger.logError("msulfrlf", e)
        }
    }
}
