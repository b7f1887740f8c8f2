package app.imagecrop

/**
 * The crop-point helpers under the name some callers use.
 */
typealias CropPointData = CropDataHelper
