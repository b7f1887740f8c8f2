package zalrorio.scan.pdf.scanner.free.splash.guide

/**
 * The guide that the language screen opens when the remote config picks variant B1: the paged
 * guide with its default pages.
 */
class GuideB1Activity : GuideA3Activity()
