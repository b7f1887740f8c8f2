package app.ai.filter

import app.filter.FilterType
import java.io.File

/**
 * One page's request to a server filter (AI, handwriting or watermark removal): the page's key,
 * its crop, the filter, and the path the server's result is saved at (AiFile.getAiFilterPath and
 * its siblings). The local filters read the saved result back through path and image, and mark
 * failed when it cannot be had, so that they fall back to the local filter.
 */
data class RaiFilterData(
    val aiFileId: String,
    val cropData: CropData,
    val filterType: FilterType,
    val destPath: String,
) {
    /** Card pages are sent with card_mode 1. */
    var cardMode: Boolean = false

    /** Set once the server result could not be had; the local filter is then used. */
    var failed: Boolean = false

    /** The longest side the saved result is loaded at; null for the page's own size. */
    var size: Int? = null

    /** The enhancement level, when one is known; otherwise the classifier decides. */
    var level: Float? = null

    /** The classifier's score for the page, the enhancement level under the name the filter list sets. */
    var score: Float?
        get() = level
        set(value) { level = value }

    /** Whether watermark removal was asked for with this filter request. */
    var removeWatermark: Boolean = false

    /** Set when the page is filtered now and has no saved output for this filter yet. */
    var enabled: Boolean = false

    /** Whether the fallback keeps the page's colours. */
    var colorFallback: Boolean = false

    /** The crop, under the name the crop workers read it by. */
    val data: CropData get() = cropData

    val outputPath: String get() = destPath
    val resultPath: String get() = destPath
    val path: String get() = destPath

    /** The saved result, when there is one. */
    val image: File? get() = File(destPath).takeIf { it.exists() && it.length() > 0L }
}
