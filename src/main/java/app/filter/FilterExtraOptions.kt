/*
 * An immutable set of boolean flags that describe where the filter pages came from and how they
 * were cropped; each flag defaults to false.
 */
package app.filter

data class FilterExtraOptions(
    val isSkipManuallyCrop: Boolean = false,
    val isFromCamera: Boolean = false,
    val isFromAlbum: Boolean = false,
    val isExperienceDemo: Boolean = false,
    val isSkipIdCrop: Boolean = false,
    val isFromCropRestore: Boolean = false,
    /** The crop screen's choices handed on with the pages (ApplyFilterAction, ApplyFilterOnlyAction). */
    val global: Boolean = false,
    val reverseCut: Boolean = false,
    val reverseImage: Boolean = false,
    val openHand: Boolean = false,
    val isCameraChanged: Boolean = false,
    val fullCropWhenReset: Boolean = false
) {
    /**
     * Builds the JSON by hand from the first six flags only, so global and the crop choices after
     * it are not written; the values are bare true or false literals, so no escaping is needed.
     */
    fun toJson(): String {
        return "{" +
                "\"isSkipManuallyCrop\":$isSkipManuallyCrop," +
                "\"isFromCamera\":$isFromCamera," +
                "\"isFromAlbum\":$isFromAlbum," +
                "\"isExperienceDemo\":$isExperienceDemo," +
                "\"isSkipIdCrop\":$isSkipIdCrop," +
                "\"isFromCropRestore\":$isFromCropRestore" +
                "}"
    }
}
