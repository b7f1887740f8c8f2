/*
 * Pairs an optional File with a mutable canOpenFileCount, sorting larger counts first.
 */
package app.filewatch

import java.io.File

class ObserverDirModel(
    absoluteFile: File? = null
) : Comparable<ObserverDirModel> {

    val file: File?
    var canOpenFileCount: Int = 0

    init {
        this.file = absoluteFile
    }

    override fun compareTo(other: ObserverDirModel): Int {
        // Sorts in descending order: counts 5 and 2 give 2 - 5 = -3, so the model with 5 comes
        // first.
        return other.canOpenFileCount - canOpenFileCount
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ObserverDirModel) return false

        val that = other

        if (file != that.file) return false
        if (canOpenFileCount != that.canOpenFileCount) return false

        return true
    }

    /**
     * Equality and hash both use file and canOpenFileCount, so changing the count while the model
     * is a HashSet element or HashMap key breaks lookups.
     */
    override fun hashCode(): Int {
        return (file?.hashCode() ?: 0) * 961 + canOpenFileCount
    }

    override fun toString(): String {
        return "ObserverDirModel(file=$file, appSupportFileCount=0, appCanOpenFileCount=$canOpenFileCount)"
    }
}
