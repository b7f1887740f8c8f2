package ads.topics

import android.adservices.topics.GetTopicsRequest
import android.adservices.topics.GetTopicsResponse
import android.adservices.topics.TopicsManager
import android.annotation.SuppressLint
import android.os.OutcomeReceiver
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Asks the platform [TopicsManager] for the topics and hands them back as [Topics]. The request
 * carries the SDK name only; newer clients override [buildRequest] to pass more.
 */
@SuppressLint("ClassVerificationFailure", "NewApi")
open class BaseTopicsClient(private val manager: TopicsManager) : TopicsBackend() {

    open fun buildRequest(request: GetTopicsRequest2): GetTopicsRequest =
        GetTopicsRequest.Builder().setAdsSdkName(request.adsSdkName).build()

    override suspend fun getTopics(request: GetTopicsRequest2): Topics {
        val response = suspendCancellableCoroutine<GetTopicsResponse> { cont ->
            manager.getTopics(buildRequest(request), Runnable::run,
                object : OutcomeReceiver<GetTopicsResponse, Exception> {
                    override fun onResult(result: GetTopicsResponse) = cont.resume(result)
                    override fun onError(error: Exception) = cont.resumeWithException(error)
                })
        }
        return Topics(response.topics.map { Topic(it.taxonomyVersion, it.modelVersion, it.topicId) })
    }
}
