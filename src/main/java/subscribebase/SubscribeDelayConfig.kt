package subscribebase

/** The discount pages' name for the paywall close delay. */
typealias SubscribeDelayConfig = paywall.SubscribeDelayConfig
