/*
 * Holds the two options of a topics request, the SDK name and whether to record the observation,
 * with defaults from Defaults. The constructor is internal, and ConsistentCopyVisibility makes
 * copy internal too, so only this module can build one.
 */
package ads.topics

@ConsistentCopyVisibility
data class GetTopicsRequest2 internal constructor(
    val adsSdkName: String = Defaults.ADS_SDK_NAME,
    val shouldRecordObservation: Boolean = Defaults.SHOULD_RECORD_OBSERVATIONS
) {
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("GetTopicsRequest: ")
        sb.append("adsSdkName=$adsSdkName, ")
        val observationText = if (shouldRecordObservation) "true" else "false"
        sb.append("shouldRecordObservation=$observationText")
        return sb.toString()
    }

    class Defaults {
        companion object {
            const val ADS_SDK_NAME: String = ""
            const val SHOULD_RECORD_OBSERVATIONS: Boolean = false
        }
    }
}
