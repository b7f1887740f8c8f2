package zalrorio.scan.pdf.scanner.free.ad

/** The app-open ad helper under the name its base's start handling uses. */
typealias AppOpenAd = zalrorio.scan.pdf.scanner.free.ad.base.AppOpenAdHelper
