package model

/**
 * The size a shared or exported PDF is written at, from the full images down to the most
 * compressed. The order is the order of the size choices; settings store the name.
 */
enum class ImageQuality {
    ORIGINAL,
    HIGH,
    MEDIUM
}
