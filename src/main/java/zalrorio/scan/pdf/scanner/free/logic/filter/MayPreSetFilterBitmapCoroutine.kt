/*
 * Decodes a file's preview image into page 0 of the holder's paper layout, unless one of several
 * early checks stops it.
 */
package zalrorio.scan.pdf.scanner.free.logic.filter

import ai.folder.AiFile
import app.bitmap.BitmapUtils as BitmapHelper
import app.image.LongHolder
import app.image.BitmapProcessor

internal suspend fun mayPreSetFilterBitmapCoroutine(
    holder: FilterPicAdapter.FilterViewHolder,
    loader: FilterRenderHelper,
    position: Int,
    file: AiFile
) {

    // The call returns early if a snapshot is already ready or the adapter is detached. It also
    // returns when preloading is on and the helper marks this position as skipped.
    if (holder.paperLayout.isSnapshotReady()) return
    val adapter = loader.adapter
    if (!adapter.isAttached) return
    if (!adapter.skipPreload && loader.helper.isSkipped(position)) return
    val document = loader.document
    val previewPath = file.getPreviewPath(document)
    // An empty preview path leaves the holder untouched.
    if (previewPath.isNotEmpty()) {

        // A thumbSize of 150 requests a 300 by 300 decode. The file's lastEditTime is passed along
        // in a LongHolder.
        val needDecodeSize = loader.thumbSize * 2
        val bitmap = BitmapHelper.makeEvenSize(
            BitmapProcessor.decodeBitmap(
                previewPath, document, needDecodeSize, needDecodeSize,
                LongHolder(file.lastEditTime)
            )
        )
        // The snapshot slot takes the bitmap only while skipPreload is on.
        holder.paperLayout.setPageBitmap(
            0,
            bitmap,
            localTransform = true,
            localAnimation = true,
            localDrawables = true,
            localSnapshot = adapter.skipPreload
        )
    }
}
