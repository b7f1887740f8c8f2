/*
 * Holds one document's metadata, either loaded from a stored record or built from the file system
 * by the factory functions, with alias properties that give other screens their own names for the
 * id, modified time and password state. The factory classifies files into the numeric type codes
 * by extension or MIME type, and stamps each scanned model with a scan time from a shared clock
 * that it keeps strictly increasing. Equality and hashing use only the file name and path, so two
 * models of the same file compare equal whatever their id or stored state.
 */
package files.media

import app.bridge2.ErrorLogger
import android.app.Activity
import app.pack.MonotonicClock

import android.net.Uri

import java.io.File
import java.util.Locale

import zalrorio.scan.pdf.scanner.free.utils.containsExtension
import zalrorio.scan.pdf.scanner.free.utils.getExtension

class MediaFileModel {
     constructor()

     /** A model of the file with this database [id]. */
     constructor(id: Long) {
         this.id = id
     }

     var id = 0L

     /** The rename dialog's name for [id]. */
     var fileId: Long
         get() = id
         set(value) {
             id = value
         }
     // 1 = PDF, 2 = Word, 3 = spreadsheet, 4 = presentation, -1 = unknown
     var fileType = 0
     var pages = 0
     var horizontal = 0
     var dark = 0
     var pageByPage = 0
     var lastViewPage = 0
     var modifiedTimestamp = 0L
     var createTimestamp = 0L

     /** [modifiedTimestamp] under the name the reader's rename helper uses. */
     var modifiedDate: Long
         get() = modifiedTimestamp
         set(value) {
             modifiedTimestamp = value
         }
     var fileName = ""
     var filePath = ""
     var fileLength = 0L
     var pwdStatus = 0

     /** The share check's name for [pwdStatus]: 0 unchecked, 1 needs a password, -1 opens freely, -2 failed. */
     var passwordState: Int
         get() = pwdStatus
         set(value) {
             pwdStatus = value
         }

     var pwd = ""

     /** The files list's last thumbnail result for this file (-2 failed, -1 drawn, 1 locked); not stored. */
     var thumbnailState = 0
     var collected = 0
     var collectedTimestamp = 0L
     var pin = 0
     var pinnedTimestamp = 0L
     var shared = 0
     var sharedTimestamp = 0L
     var opened = 0
     var openedTimestamp = 0L
     var edited = 0
     var editedTimestamp = 0L
     var lastScanTimestamp = 0L
    var backupInt1 = 0
    var backupInt2 = 0
    var backupInt3 = 0
    var backupLong1 = 0L
    var backupLong2 = 0L
    var backupLong3 = 0L
    var backupString1 = ""
    var backupString2 = ""
    var backupString3 = ""
    var otherJson = ""

    /**
     * Builds models from files, paths and URIs; fromFile for regular files and create both advance
     * MonotonicClock.lastTimestamp, so their scan stamps form one ordered sequence.
     */
    object Factory {
        @JvmStatic
        fun fromFile(file: File): MediaFileModel {
            val item = MediaFileModel()
            // Regular files get a type, both timestamps from the last-modified time, a scan stamp
            // and their byte length; anything else, such as a directory, keeps type 0 and no
            // create or scan time, and its length is its entry count, or 0 when it cannot be
            // listed.
            if (file.isFile) {
                item.fileType = detectFileType(file)
                item.modifiedTimestamp = file.lastModified()
                item.createTimestamp = file.lastModified()
                // keeps scan timestamps strictly increasing
                var timestamp = System.currentTimeMillis()
                // If the last stamp was 1000 and the clock reads 1000 or less, this call stamps
                // 1001 and records it, so two files scanned in the same millisecond still get
                // distinct, ordered stamps.
                if (timestamp > MonotonicClock.lastTimestamp) {
                    MonotonicClock.lastTimestamp = timestamp
                } else {
                    timestamp = MonotonicClock.lastTimestamp + 1
                    MonotonicClock.lastTimestamp = timestamp
                }
                item.lastScanTimestamp = timestamp
                item.fileName = file.name
                item.filePath = file.path
                item.fileLength = file.length()
            } else {
                item.modifiedTimestamp = file.lastModified()
                item.fileName = file.name
                item.filePath = file.path
                item.fileLength = file.listFiles()?.size?.toLong() ?: 0L
            }
            return item
        }

        @JvmStatic
        fun create(
            fileType: Int,
            fileName: String,
            filePath: String,
            modifiedTimestamp: Long,
            createTimestamp: Long,
            fileLength: Long
        ): MediaFileModel {
            val item = MediaFileModel()
            item.fileType = fileType
            item.modifiedTimestamp = modifiedTimestamp
            item.createTimestamp = createTimestamp
            // Same stamping as fromFile, so models built from given values share the sequence with
            // scanned files.
            var timestamp = System.currentTimeMillis()
            if (timestamp > MonotonicClock.lastTimestamp) {
                MonotonicClock.lastTimestamp = timestamp
            } else {
                timestamp = MonotonicClock.lastTimestamp + 1
                MonotonicClock.lastTimestamp = timestamp
            }
            item.lastScanTimestamp = timestamp
            item.fileName = fileName
            item.filePath = filePath
            item.fileLength = fileLength
            return item
        }

        @JvmStatic
        fun detectFileType(file: File): Int {
            val extension = file.name
                .lowercase(Locale.ENGLISH)
                .lowercase(Locale.ROOT)
                .getExtension()
            // Word is checked before PDF, spreadsheet and presentation, and the first family that
            // matches wins; a name matching none gives -1.
            return when {
                extension.containsExtension(FileExtensions.wordExtensions) -> 2
                extension.containsExtension(FileExtensions.pdfExtensions) -> 1
                extension.containsExtension(FileExtensions.spreadsheetExtensions) -> 3
                extension.containsExtension(FileExtensions.presentationExtensions) -> 4
                else -> -1
            }
        }

        @JvmStatic
        fun getTypeFromUri(activity: Activity?, uri: Uri?): Int {
            // Any exception, including the NullPointerException from uri!! when uri is null, is
            // printed and the result is -1; a null activity also yields -1.
            try {
                activity?.let {
                    val mimeType = it.contentResolver.getType(uri!!)
                    mimeType?.let {
                        // The resolver's MIME type decides when it contains one of these
                        // substrings, e.g. "application/vnd.ms-excel" contains "excel" and gives
                        // 3; a null or unmatched type falls through to the path.
                        when {
                            it.contains("pdf") -> return 1
                            it.contains("wordprocessingml.document") -> return 2
                            it.contains("msword") -> return 2
                            it.contains("spreadsheetml.sheet") -> return 3
                            it.contains("excel") -> return 3
                            it.contains("presentationml.presentation") -> return 4
                            it.contains("powerpoint") -> return 4
                        }
                    }
                    val path = uri?.path
                    if (!path.isNullOrEmpty()) {
                        // Falls back to the text after the last dot in the URI path, lowercased,
                        // so "/docs/Report.DOCX" yields "docx" and is then tested in the same
                        // family order as detectFileType; a path with no dot gives -1.
                        val dotIndex = path.lastIndexOf(".")
                        if (dotIndex != -1) {
                            val extension = path.substring(dotIndex + 1).lowercase(Locale.ENGLISH)
                            return when {
                                extension.containsExtension(FileExtensions.wordExtensions) -> 2
                                extension.containsExtension(FileExtensions.pdfExtensions) -> 1
                                extension.containsExtension(FileExtensions.spreadsheetExtensions) -> 3
                                extension.containsExtension(FileExtensions.presentationExtensions) -> 4
                                else -> -1
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return -1
        }

        @JvmStatic
        fun fromFileBasic(file: File): MediaFileModel {
            // Sets only type, name and path, leaving timestamps, length and scan stamp at zero,
            // and does not advance the shared clock.
            val item = MediaFileModel()
            item.fileType = detectFileType(file)
            item.fileName = file.name
            item.filePath = file.path
            return item
        }
    }

    fun isFileAvailable(): Boolean {
        return try {
            val file = File(filePath)
            // An empty file counts as unavailable just like a missing one, and any exception while
            // checking is logged and also reads as unavailable.
            file.exists() && file.length() > 0
        } catch (e: Exception) {
            ErrorLogger.logError("pdmeb", e)
            false
        }
    }

    /** False while the file needs a password ([pwdStatus] 1). */
    fun isUnlocked(): Boolean = pwdStatus != 1

    /**
     * These checks read fileType directly, so a model whose type was overwritten by the scanner
     * answers by that code.
     */
    fun isWord(): Boolean = fileType == 2

    fun isPresentation(): Boolean = fileType == 4

    fun isPdf(): Boolean = fileType == 1

    fun isSpreadsheet(): Boolean = fileType == 3

    /**
     * Compares only fileName and filePath, ignoring id, type and all stored flags; hashCode must
     * keep using the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        other as MediaFileModel
        if (fileName != other.fileName) return false
        if (filePath != other.filePath) return false
        return true
    }

    override fun hashCode(): Int {
        // Mixes the same two fields as equals with the usual 31 multiplier, so equal models always
        // hash alike.
        var result = fileName.hashCode()
        result = 31 * result + filePath.hashCode()
        return result
    }

    fun getFile(): File = File(filePath)

    /**
     * Lists the stored fields but leaves out thumbnailState and the alias properties.
     */
    override fun toString(): String =
        "MediaFileModel(id=$id, fileType=$fileType, pages=$pages, horizontal=$horizontal, dark=$dark, " +
            "pageByPage=$pageByPage, lastViewPage=$lastViewPage, modifiedTimestamp=$modifiedTimestamp, " +
            "createTimestamp=$createTimestamp, fileName=$fileName, filePath=$filePath, fileLength=$fileLength, " +
            "pwdStatus=$pwdStatus, pwd=$pwd, collected=$collected, collectedTimestamp=$collectedTimestamp, " +
            "pin=$pin, pinnedTimestamp=$pinnedTimestamp, shared=$shared, sharedTimestamp=$sharedTimestamp, " +
            "opened=$opened, openedTimestamp=$openedTimestamp, edited=$edited, editedTimestamp=$editedTimestamp, " +
            "lastScanTimestamp=$lastScanTimestamp, backupInt1=$backupInt1, backupInt2=$backupInt2, " +
            "backupInt3=$backupInt3, backupLong1=$backupLong1, backupLong2=$backupLong2, " +
            "backupLong3=$backupLong3, backupString1=$backupString1, backupString2=$backupString2, " +
            "backupString3=$backupString3, otherJson=$otherJson)"
}
