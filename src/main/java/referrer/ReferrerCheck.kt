package referrer

/** The iap-ratio tracker's name for [app.referrer.ReferrerChecker]. */
typealias ReferrerCheck = app.referrer.ReferrerChecker
