package app.billing

/** What a billing query says about the subscription. */
enum class SubscriptionStatus {
    SUBSCRIBED,
    NOT_SUBSCRIBED,
    UNKNOWN
}
