/*
 * Supplies a fixed set of five guide pages in place of the parent activity's list, each tagged
 * with a number and a guide id.
 */
package zalrorio.scan.pdf.scanner.free.splash.guide

import guidepages.GuidePage

class GuideBActivity : GuideA3Activity() {

    /**
     * Each call returns a newly built list from buildItems.
     */
    override fun getItems(): List<GuidePage> = buildItems()

    override fun buildItems(): ArrayList<GuidePage> {
        return arrayListOf(
            GuidePage(3, guideId = "trusted"),
            GuidePage(4, guideId = "f1"),
            GuidePage(5, guideId = "f2"),
            GuidePage(6, guideId = "f3"),
            GuidePage(2, guideId = "review")
        )
    }
}
