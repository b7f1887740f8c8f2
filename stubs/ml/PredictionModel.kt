// Stands for the Facebook SDK's on-device model runner (app-event prediction), because its models
// are downloaded from the SDK's server, which this build never reaches; nothing in the app creates it.
package ml

/** Runs a downloaded model; none is ever downloaded here, so there is no prediction. */
object PredictionModel {
    enum class Task { MTML_APP_EVENT_PREDICTION }

    @JvmStatic
    fun predict(task: Task, dense: Array<FloatArray>, texts: Array<String>): Array<String?>? = null
}
