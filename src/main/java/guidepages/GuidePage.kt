package guidepages

import app.guide.GuideItemInfo

/** A page of the guide: the guide adapter's GuideItemInfo (style, title, text, picture, analytics id). */
typealias GuidePage = GuideItemInfo

/** A page of the given style known by its analytics id alone, with no title, text or picture. */
fun GuidePage(style: Int, guideId: String): GuidePage = GuideItemInfo(style, null, null, null, guideId)
