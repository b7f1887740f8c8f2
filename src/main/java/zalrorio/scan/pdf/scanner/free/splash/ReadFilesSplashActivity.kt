package zalrorio.scan.pdf.scanner.free.splash

/** One of the app's entries for opening documents from other apps; it starts as SplashActivity. */
class ReadFilesSplashActivity : SplashActivity()
