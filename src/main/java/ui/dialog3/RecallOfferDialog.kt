package ui.dialog3

import paywall.BasePaywallActivity

/**
 * The recall offer shown over a paywall: accepting it switches [paywallActivity] to the recall
 * trial purchase.
 */
abstract class RecallOfferDialog(val paywallActivity: BasePaywallActivity, theme: Int = 0) :
    BaseHolder(paywallActivity, theme)
