package zalrorio.scan.pdf.scanner.free.feedback

/** The remote config under the name the share flow asks the purchase flag by. */
typealias PurchaseConfig = RemoteConfig
