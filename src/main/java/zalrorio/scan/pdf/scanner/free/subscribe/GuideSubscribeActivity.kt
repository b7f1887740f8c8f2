package zalrorio.scan.pdf.scanner.free.subscribe

/**
 * The guide paywall as its callers name it: any of the guide pages, which share
 * [subscription.BaseGuideSubscribeActivity].
 */
typealias GuideSubscribeActivity = subscription.BaseGuideSubscribeActivity
