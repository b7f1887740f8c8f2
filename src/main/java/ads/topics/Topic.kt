/*
 * Identifies one topic by taxonomy version, model version and code; the data class compares all
 * three, and toString prints e.g. Topic { TaxonomyVersion=1, ModelVersion=2, TopicCode=3 }.
 */
package ads.topics

@ConsistentCopyVisibility
data class Topic internal constructor(
    val taxonomyVersion: Long,
    val modelVersion: Long,
    val topicCode: Int
) {
    override fun toString(): String {
        val sb = StringBuilder("Topic { ")
        sb.append("TaxonomyVersion=").append(taxonomyVersion)
        sb.append(", ModelVersion=").append(modelVersion)
        sb.append(", TopicCode=").append(topicCode)
        sb.append(" }")
        return sb.toString()
    }
}
