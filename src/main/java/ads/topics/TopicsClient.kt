/*
 * Turns GetTopicsRequest2 into the platform GetTopicsRequest by copying its SDK name and
 * record-observation flag into the Builder; everything else comes from BaseTopicsClient.
 */
package ads.topics

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.TopicsManager
import android.annotation.SuppressLint

@SuppressLint("ClassVerificationFailure", "NewApi")
class TopicsClient internal constructor(
    manager: TopicsManager
) : BaseTopicsClient(manager) {
    override fun buildRequest(request: GetTopicsRequest2): GetTopicsRequest =
        GetTopicsRequest.Builder()
            .setAdsSdkName(request.adsSdkName)
            .setShouldRecordObservation(request.shouldRecordObservation)
            .build()
}
