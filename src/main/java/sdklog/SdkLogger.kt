package sdklog

/** The ad-video code's logger under the name ClickDispatcher imports; see [logging.Log2]. */
typealias SdkLogger = logging.Log2
