package app.wps.preview

/** The preview helpers of this package name BaseWpsActivity under this spelling. */
typealias BaseWPSActivity = BaseWpsActivity
