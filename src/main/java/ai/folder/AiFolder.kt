/*
 * Holds one folder node of the app's folder tree: its id, location, timestamps, spare numeric,
 * text and JSON fields, and lists of child folders and documents. Path properties build locations
 * from dirPath and fileName, either relative or under the app's files directory, and isTopLevel
 * measures depth against a fixed root path. equals, hashCode and toString cover every field
 * including both child lists, so comparing, hashing or printing a folder walks its whole subtree.
 */
package ai.folder

import android.content.Context
import app.filedata.AppSettings

class AiFolder(var id: Long = 0,
               var dirPath: String = "",
               var fileName: String = "",
               var displayName: String = "",
               var createTime: Long = 0,
               var lastEditTime: Long = 0,
               var pinnedTime: Long? = null) {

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
     * This is the same list instance for the object's whole life, and children returns this very
     * list rather than a copy, so edits through either are shared; aiDocumentList below may
     * instead be replaced with a new list.
     */
    val aiFolderList = ArrayList<AiFolder>()
    var aiDocumentList = ArrayList<AiDocument>()

    override fun toString(): String {
        return "AiFolder(id=$id, dirPath=$dirPath, fileName=$fileName, displayName=$displayName, createTime=$createTime, lastEditTime=$lastEditTime, pinnedTime=$pinnedTime, backupInt1=$backupInt1, backupInt2=$backupInt2, backupInt3=$backupInt3, backupLong1=$backupLong1, backupLong2=$backupLong2, backupLong3=$backupLong3, backupString1=$backupString1, backupString2=$backupString2, backupString3=$backupString3, otherJson=$otherJson, aiFolderList=$aiFolderList, aiDocumentList=$aiDocumentList)"
    }

    /**
     * Counts only direct children; items inside nested folders are not included.
     */
    val itemCount: Int
        get() = aiFolderList.size + aiDocumentList.size

    val isTopLevel: Boolean
        get() {
            // A throwaway folder is built only to read its path, "pf/rf"; every occurrence of that
            // text is then cut from this folder's path.
            val folder = AiFolder(-1, "pf", "rf", "", 0)
            val subPath = path.replace(folder.path, "")
            // Counts the slashes left: "pf/rf/A" leaves "/A", one slash, so top level; "pf/rf/A/B"
            // leaves "/A/B", two, so not. A path that lacks "pf/rf" is counted in full.
            val dirCount = subPath.count { it == '/' }
            return dirCount < 2
        }

    /**
     * Relative to the app's files directory; an empty dirPath still yields a leading slash, as
     * "/name".
     */
    val path: String
        get() = "$dirPath/$fileName"

    val isEmpty: Boolean
        get() = aiFolderList.isEmpty() && aiDocumentList.isEmpty()

    /** The child folders, under the name the folder actions read them by. */
    val children: ArrayList<AiFolder>
        get() = aiFolderList

    /** The folder's id, under the name the move screen's extra is filled from. */
    val documentId: Long
        get() = id

    /**
     * True only when the folder holds exactly one document and that document's documentId matches
     * what AppSettings returns from getDfid; child folders are not checked.
     */
    fun hasSingleAiDocument(context: Context): Boolean {
        return aiDocumentList.size == 1 && aiDocumentList[0].documentId == AppSettings.get(context).getDfid()
    }

    fun getFullPath(context: Context): String {
        return "${context.filesDir}/$dirPath/$fileName"
    }

    /**
     * Compares every field, and both child lists by list equality, so two folders are equal only
     * if their whole subtrees match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AiFolder) return false

        if (id != other.id) return false
        if (dirPath != other.dirPath) return false
        if (fileName != other.fileName) return false
        if (displayName != other.displayName) return false
        if (createTime != other.createTime) return false
        if (lastEditTime != other.lastEditTime) return false
        if (pinnedTime != other.pinnedTime) return false
        if (backupInt1 != other.backupInt1) return false
        if (backupInt2 != other.backupInt2) return false
        if (backupInt3 != other.backupInt3) return false
        if (backupLong1 != other.backupLong1) return false
        if (backupLong2 != other.backupLong2) return false
        if (backupLong3 != other.backupLong3) return false
        if (backupString1 != other.backupString1) return false
        if (backupString2 != other.backupString2) return false
        if (backupString3 != other.backupString3) return false
        if (otherJson != other.otherJson) return false
        if (aiFolderList != other.aiFolderList) return false
        if (aiDocumentList != other.aiDocumentList) return false

        return true
    }

    /**
     * Mixes the same fields as equals with the multiply-by-31 scheme, so the hash changes whenever
     * any field or child list changes; a folder changed while used as a HashMap key or HashSet
     * entry can no longer be found there.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + dirPath.hashCode()
        result = 31 * result + fileName.hashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + createTime.hashCode()
        result = 31 * result + lastEditTime.hashCode()
        result = 31 * result + (pinnedTime?.hashCode() ?: 0)
        result = 31 * result + backupInt1
        result = 31 * result + backupInt2
        result = 31 * result + backupInt3
        result = 31 * result + backupLong1.hashCode()
        result = 31 * result + backupLong2.hashCode()
        result = 31 * result + backupLong3.hashCode()
        result = 31 * result + backupString1.hashCode()
        result = 31 * result + backupString2.hashCode()
        result = 31 * result + backupString3.hashCode()
        result = 31 * result + otherJson.hashCode()
        result = 31 * result + aiFolderList.hashCode()
        result = 31 * result + aiDocumentList.hashCode()
        return result
    }

    /**
     * Only an id of exactly -1 counts as unsaved; the default id of 0 does not.
     */
    val isUnsaved: Boolean
        get() = id == -1L
}
