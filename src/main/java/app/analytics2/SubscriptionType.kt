/*
 * Fixed subscription labels sent in analytics; Trail holds the string "trial", and the companion
 * getters return the same three objects under other names.
 */
package app.analytics2

sealed class SubscriptionType(val value: String)
{
    data object Free : SubscriptionType("free")
    data object Paid : SubscriptionType("paid")
    data object Trail: SubscriptionType("trial")

    /** The reporters' names for the same states. */
    companion object {
        val FreeType: SubscriptionType get() = Free
        val PaidType: SubscriptionType get() = Paid
        val TrialType: SubscriptionType get() = Trail
    }
}
