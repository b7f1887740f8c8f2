// Stands for the Facebook SDK's suggested-events internals (feature extraction, the view a click
// came from, the prediction log), because their rules come from the SDK's server, which this
// build never reaches; nothing in the app creates them.
package eventprediction

import android.util.Log
import org.json.JSONObject

/** Builds a model's input from a clicked view. */
object FeatureExtractor {
    /** The dense features of [view]; the rules to read them are never downloaded, so none. */
    @JvmStatic
    fun extract(appName: String, view: JSONObject?): FloatArray? = null

    /** The text input: the button text, the screen name and the app name. */
    @JvmStatic
    fun buildText(buttonText: String?, screenName: String?, appName: String): String =
        listOfNotNull(buttonText, screenName, appName).joinToString(" | ")
}

/** Logs what the model predicted for a view. */
object PredictionLogger {
    @JvmStatic
    fun log(pathId: String?, prediction: String?) {
        Log.d("PredictionLogger", "$pathId: $prediction")
    }
}

/** The screen a click came from. */
class ViewRegistry(@JvmField val viewName: String?) {
    /** The predictions recorded for button texts. */
    object Feature {
        private val recorded = HashMap<String?, String?>()

        @JvmStatic
        fun record(prediction: String?, buttonText: String?, dense: FloatArray?) {
            recorded[buttonText] = prediction
        }
    }
}
