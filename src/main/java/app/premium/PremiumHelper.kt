package app.premium

/** The reader's name for the purchase state (IapRepo, which answers from the billing client). */
typealias PremiumHelper = app.iap.IapRepo
