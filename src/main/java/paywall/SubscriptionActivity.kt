package paywall

/** The success report's name for the plan pages that carry a plan code ("_Y"/"_N"). */
typealias SubscriptionActivity = SubscribeBaseActivity
