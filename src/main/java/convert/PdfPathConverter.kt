package convert

import files.media.MediaFileModel
import paths.PathInfo
import paths.convertFile

/**
 * Turns picked PDFs into the merge entries that the merge screens pass on; both names give the
 * same entry.
 */
object PdfPathConverter {
    fun convert(file: MediaFileModel): PathInfo = convertFile(file)

    fun toPathEntry(file: MediaFileModel): PathInfo = convertFile(file)
}
