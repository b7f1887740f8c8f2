package app.model

import app.view.LayoutContext2
import model.AttributeUtil
import model.SectionElement

/** Finds the document section that holds an offset and applies its page size and margins. */
object SectionLocator {

    /** The section holding offset with its page attributes set on geometry; null when none holds it. */
    fun findSection(offset: Long, geometry: LayoutContext2): SectionElement? =
        AttributeUtil.getInstance().fillPageAttr(offset, geometry)
}
