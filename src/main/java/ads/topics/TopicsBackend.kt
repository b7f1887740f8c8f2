package ads.topics

/** Where [TopicsProvider][topics.TopicsProvider] gets the topics of the ad services from. */
abstract class TopicsBackend {
    abstract suspend fun getTopics(request: GetTopicsRequest2): Topics
}
