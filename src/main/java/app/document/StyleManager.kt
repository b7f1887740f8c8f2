package app.document

import model.Attribute2

/**
 * The named styles of the open Word document under their int ids, which paragraphs keep under
 * AttributeUtil.PARA_STYLE_ID; the layout reads a style's tab stops and list through it.
 */
class StyleManager {

    /** One style: its id and the attributes it gives the paragraphs that use it. */
    class Style(val id: Int, val attributes: Attribute2)

    private val styles = HashMap<Int, Style>()

    /** The style under id, or null when the document has none. */
    @Synchronized
    fun getStyle(id: Int): Style? = styles[id]

    /** Keeps style under its id, replacing an earlier one with the same id. */
    @Synchronized
    fun addStyle(style: Style) {
        styles[style.id] = style
    }

    /** Forgets every style, as a new document is read. */
    @Synchronized
    fun clear() = styles.clear()

    companion object {
        /** The one manager of the app, shared by the readers and the layout. */
        @JvmStatic
        val instance = StyleManager()
    }
}
