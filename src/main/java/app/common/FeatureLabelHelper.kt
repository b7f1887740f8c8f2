package app.common

import android.app.Activity
import android.content.Context

/**
 * The label of the place a feature was started from, which the feature's events end with: the
 * screen's "from" extra, empty when it has none.
 */
object FeatureLabelHelper {
    fun getFeatureLabel(context: Context): String =
        (context as? Activity)?.intent?.getStringExtra("from").orEmpty()
}
