package zalrorio.scan.pdf.scanner.free.reader.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.action.ActionClickListenerP
import app.clicks.ViewClickHandler
import app.compat.ViewUtils
import app.textedit.WPSEditTextConfig
import zalrorio.scan.pdf.scanner.free.R

/**
 * The text toolbar of the PDF editor: it holds the style of the text being edited (size, colour,
 * bold, italic), shows it on its buttons and tells the listeners when the user changes it. The
 * font-size list opens in a panel under the arrow.
 */
class PDFTextEditManagerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Told after bold or italic changed. */
    interface StyleListener {
        fun onStyleChanged()
    }

    /** Told the position of the size picked in the size list. */
    interface SizeListener {
        fun onItemSelected(position: Int)
    }

    /** The panel that shows the fonts for the current style. */
    interface FontModeDrawer {
        fun refresh()
    }

    /** The text being edited, which takes the colour picked here. */
    interface TextTarget {
        fun setFontColor(color: Int)
    }

    var config: WPSEditTextConfig = WPSEditTextConfig()

    /** The same style under the names the bold and italic buttons use. */
    var editStyle: WPSEditTextConfig
        get() = config
        set(value) { config = value }
    var textStyle: WPSEditTextConfig
        get() = config
        set(value) { config = value }

    var styleListener: StyleListener? = null
    var listener: SizeListener? = null
    var fontModeDrawer: FontModeDrawer? = null
    var textEditView: TextTarget? = null

    private val root: View = LayoutInflater.from(context).inflate(R.layout.layout_pdf_text_edit_manager, this, true)

    val fontSizePanel: View? = root.findViewById(R.id.pdfFontSizePanel)
    val fontSizeList: RecyclerView? = root.findViewById<RecyclerView>(R.id.pdfFontSizeList)?.also {
        it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }
    val arrowView: AppCompatImageView? = root.findViewById(R.id.pdfFontSizeArrow)

    /** The arrow turns back and the panel closes once a size is picked. */
    val overlayView: AppCompatImageView? get() = arrowView
    val hiddenView: View? get() = fontSizePanel

    private val boldButton: View? = root.findViewById(R.id.pdfBoldImg)
    private val italicButton: AppCompatImageView? = root.findViewById(R.id.pdfItalicImg)
    private val colorButton: AppCompatImageView? = root.findViewById(R.id.pdfColorImg)

    init {
        root.setOnClickListener { }
        ViewUtils.setClickListener(boldButton, ActionClickListenerP(this, 19))
        ViewUtils.setClickListener(italicButton, ViewClickHandler(this, 16))
        updateStyleViews()
    }

    /** Shows the current style on the buttons. */
    fun updateStyleViews() {
        boldButton?.isSelected = config.isBold
        italicButton?.isSelected = config.isItalic
        config.fontColor?.let { colorButton?.setColorFilter(it) }
    }

    fun refreshStyleViews() = updateStyleViews()

    /** Back to the default style with the size panel closed, as each editing session starts. */
    fun resetState() {
        config = WPSEditTextConfig()
        fontSizePanel?.visibility = View.GONE
        updateStyleViews()
    }

    /** The style was replaced from outside (a colour was picked): the buttons follow it. */
    fun onConfigChanged() {
        updateStyleViews()
        styleListener?.onStyleChanged()
    }
}
