/*
 * Chooses file names that do not clash with MediaStore entries in a folder, and builds numbered
 * copy names. resolveDisplayName collects every display name stored under a relative path and
 * hands them to uniqueDisplayName, which inserts "(2)", "(3)" and so on before the extension until
 * it finds a free name. A failed query is logged and treated as an empty folder, so the requested
 * name is returned unchanged.
 */
package app.compat

import android.content.Context
import android.provider.MediaStore
import app.bridge2.logError
import zalrorio.scan.pdf.scanner.free.utils.fileExtension
import zalrorio.scan.pdf.scanner.free.utils.fileStem
import java.util.regex.Pattern

object MediaNameResolver {
    fun resolveDisplayName(context: Context, relativePath: String, displayName: String): String {
        // relative_path is matched by equality, so a path without a trailing slash is given one
        // before the query.
        val normalizedPath = if (relativePath.endsWith("/")) relativePath else relativePath + "/"
        val existingNames = mutableSetOf<String>()
        try {
            context.contentResolver.query(MediaStore.Files.getContentUri("external"), arrayOf("_display_name"), "relative_path = ?", arrayOf(normalizedPath), null)?.use { cursor ->
                val nameIndex = cursor.getColumnIndex("_display_name")
                if (nameIndex >= 0) {
                    while (cursor.moveToNext()) {
                        cursor.getString(nameIndex)?.let { existingNames += it }
                    }
                }
            }
        } catch (exception: Exception) {
            "rslvnmq".logError(exception)
        }
        return uniqueDisplayName(displayName, existingNames)
    }

    /**
     * Example: if "scan.pdf" and "scan(2).pdf" are both taken and fileStem and fileExtension split
     * the name into "scan" and ".pdf", the result is "scan(3).pdf". The loop ends at the first
     * counter not in the set.
     */
    fun uniqueDisplayName(displayName: String, existingNames: Set<String>): String {
        if (!existingNames.contains(displayName)) return displayName
        val stem = displayName.fileStem()
        val extension = displayName.fileExtension()
        var counter = 2
        while (true) {
            val candidate = "$stem($counter)$extension"
            if (!existingNames.contains(candidate)) return candidate
            counter++
        }
    }

    /**
     * With copyName "copy": "Doc" becomes "Doc copy", "Doc copy" becomes "Doc copy 2", and "Doc
     * copy 2" becomes "Doc copy 3". Pattern.quote stops characters in copyName from acting as
     * regex syntax.
     */
    fun nextCopyName(name: String, copyName: String): String {
        val copySuffix = " $copyName"
        val quotedCopyName = Pattern.quote(copyName)
        val copyRegex = "^(.*) $quotedCopyName (\\d+)$".toRegex()
        val matchResult = copyRegex.find(name)
        return when {
            matchResult != null -> "${matchResult.groupValues[1]} $copyName ${matchResult.groupValues[2].toInt() + 1}"
            name.endsWith(copySuffix) -> "${name.dropLast(copySuffix.length)} $copyName 2"
            else -> "$name$copySuffix"
        }
    }
}
