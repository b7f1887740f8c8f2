/*
 * Describes one feature tag; isSelect can change as the tag is toggled.
 */
package app.ui.dispatch

data class NewFeaturesTag(
    val tagName: String,
    val feature: String,
    val logName: String,
    var isSelect: Boolean = false
)
