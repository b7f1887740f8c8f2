package app.filter

/**
 * The adjustments a filter group offers on its sliders; stored by name in FilterData.
 */
enum class AdjustType {
    CONTRAST,
    BRIGHTNESS,
    SHARPEN
}
