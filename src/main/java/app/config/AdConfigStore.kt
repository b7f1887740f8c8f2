package app.config

import app.fill.FillStyle
import com.google.android.spw.system.ReaderControl
import org.apache.poi.openxml4j.opc.PackagePart
import org.apache.poi.openxml4j.opc.ZipPackage
import org.dom4j.Element

/** Reads the fills of Office drawing elements. */
object AdConfigStore {
    /**
     * The solid fill of [element] (a solidFill with an srgbClr child), or null when it has none
     * the reader understands.
     */
    @JvmStatic
    fun readFill(parent: ReaderControl, pkg: ZipPackage, part: PackagePart, element: Element, lineProperties: Map<*, *>?): FillStyle? {
        val rgb = element.element("solidFill")?.element("srgbClr")?.attributeValue("val") ?: return null
        val value = rgb.toIntOrNull(16) ?: return null
        return FillStyle().apply {
            fillType = 0
            color = 0xFF000000.toInt() or value
        }
    }
}
