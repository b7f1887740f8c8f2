package zalrorio.scan.pdf.scanner.free.feedback

/** The satisfaction ask's name for the remote config that switches and shapes it. */
typealias FeedbackManager = RemoteConfig
