package app.context

/**
 * The launcher screen as the start-up reports see it: its context, when it started
 * ([launchTime]) and how long it waited for the splash ad ([adWaitTime]).
 */
typealias AppContextWrapper = zalrorio.scan.pdf.scanner.free.splash.SplashActivity
