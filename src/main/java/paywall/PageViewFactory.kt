package paywall

/** The plan page without trial's name for the title fade on scroll. */
typealias PageViewFactory = ScrollChangeListener
