package zalrorio.scan.pdf.scanner.free.ad

/** The main screen's name for the app-open ad controller, [AdController]. */
typealias AppOpenAdManager = AdController

/** The reader's name for the app-open ad controller, [AdController]. */
typealias OpenAdManager = AdController

/** The action handlers' name for the app-open ad controller, [AdController]. */
typealias AdControllerHolder = AdController
