/*
 * One tool tile: its type, name, label and icon resources, and a mutable selection flag.
 */
package app.tools

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class ToolsFeature(
    val featureType: FeatureType,
    val featureName: String,
    @StringRes val featureString: Int,
    @DrawableRes val featureIcon: Int,
    var isSelect: Boolean
)
