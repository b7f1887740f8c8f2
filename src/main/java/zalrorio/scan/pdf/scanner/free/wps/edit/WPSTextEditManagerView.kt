/*
 * Builds the bottom text-formatting panel: it inflates its layout, keeps the current
 * WPSEditTextConfig as the one source of display state, and forwards taps to two listeners. Style
 * buttons only notify fontChangeListener. Size and colour controls notify it and then push a
 * copied config through setWPSEditTextConfig, which stores the config and calls refreshState to
 * redraw the size text, size-list selection, style toggles, seek bar, plus and minus enablement
 * and colour icon. The keyboard button goes to editTextListener instead. observeVisibility lets
 * callers watch any view and get a callback only when its on-screen visibility flips.
 */
package zalrorio.scan.pdf.scanner.free.wps.edit

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.compat.ViewUtils
import office.layout.LayoutHelper
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.view.seekbar.BubbleSeekBar
import app.textedit.ColorPickerAdapter
import app.textedit.FontSizeAdapter
import app.textedit.TextEditListener
import app.textedit.FontChangeListener
import app.textedit.WPSEditTextConfig
import java.util.Locale

class WPSTextEditManagerView @JvmOverloads constructor(
    private val context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned from outside; hidden when a seek bar drag starts and in hidePopup.
     */
    @JvmField
    var popupView: View? = null
    /**
     * Receives a size from refreshState: the whole size, or -1f when the truncated size has a
     * fractional part.
     */
    internal var sizeListener: FontSizeAdapter? = null
    /** The list of font sizes shown in the popup; sizeListener is its adapter. */
    internal var fontSizeList: RecyclerView? = null
    @JvmField
    var fontChangeListener: FontChangeListener? = null

    @JvmField
    var config: WPSEditTextConfig = WPSEditTextConfig()

    /**
     * The empty click listener makes the root clickable, so taps on blank areas of the panel are
     * consumed here instead of reaching views behind it.
     */
    private val root: View = LayoutInflater.from(context).inflate(R.layout.layout_wps_text_edit_manager, this, true).also { root ->
        root.setOnClickListener { }
    }

    internal val primaryToolbar: View? = root.findViewById(R.id.primaryToolbar)

    init {
        // Same treatment for the primary toolbar.
        primaryToolbar?.setOnClickListener { }
    }

    internal val secondaryToolbar: View? = root.findViewById(R.id.secondaryToolbar)

    internal val keyboardToggle: View? = root.findViewById(R.id.wpsKeyboardImg)
    private val sizeSeekBar: BubbleSeekBar? = root.findViewById(R.id.seekBarFontSize)
    private val decreaseButton: AppCompatImageView? = root.findViewById(R.id.wpsDecreaseFontSize)
    private val increaseButton: AppCompatImageView? = root.findViewById(R.id.wpsIncreaseFontSize)
    private val sizeText: AppCompatTextView? = root.findViewById(R.id.wpsSizeEdt)
    @JvmField
    val resetButton: AppCompatImageView? = root.findViewById(R.id.resetSizeBtn)

    private val fontSizeLayout: View? = root.findViewById(R.id.LLFontSize)

    private val boldButton: AppCompatImageView? = root.findViewById(R.id.wpsBoldImg)
    private val italicButton: AppCompatImageView? = root.findViewById(R.id.wpsItalicImg)
    private val underlineButton: AppCompatImageView? = root.findViewById(R.id.wpsUnderlineImg)
    private val strikeButton: AppCompatImageView? = root.findViewById(R.id.wpsStrokeImg)

    internal val extraButton: AppCompatImageView? = root.findViewById(R.id.wpsPadImg)

    private val colorButton: AppCompatImageView? = root.findViewById(R.id.wpsColorImg)

    /**
     * Tapping a colour notifies the listener, then stores the colour in a copied config;
     * refreshState then re-selects it in this adapter and retints the colour button. It is
     * declared before the second init block, which attaches it to the grid.
     */
    private val colorAdapter = ColorPickerAdapter(context) { color ->
        fontChangeListener?.onColorSelected(color)
        setWPSEditTextConfig(config.copy(fontColor = color))
    }

    interface VisibilityListener {
        fun onVisibilityChanged(visible: Boolean)
    }

    fun getLLFontSize(): View? = fontSizeLayout

    /**
     * Counts the view as visible only when it and its ancestors are shown and a part of it with
     * non-zero width and height is on screen. The global-layout listener reports only changes
     * against lastVisible. Attaching re-runs the check, and detaching resets lastVisible to false
     * and reports false, so the next attach that finds the view visible reports true again.
     */
    fun observeVisibility(view: View, callback: VisibilityListener) {
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            var lastVisible = false
            override fun onGlobalLayout() {
                val rect = Rect()
                val isVisible = view.visibility == View.VISIBLE &&
                        view.isShown &&
                        view.getGlobalVisibleRect(rect) &&
                        rect.height() > 0 && rect.width() > 0
                if (isVisible != lastVisible) {
                    lastVisible = isVisible
                    callback.onVisibilityChanged(isVisible)
                }
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)

        view.addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                listener.onGlobalLayout()
            }
            override fun onViewDetachedFromWindow(v: View) {
                listener.lastVisible = false
                callback.onVisibilityChanged(false)
            }
        })
    }

    internal var editTextListener: TextEditListener? = null

    fun setOnWPSEditTextListener(listener: TextEditListener) {
        editTextListener = listener
    }

    fun setOnWPSFontChangeListener(listener: FontChangeListener) {
        fontChangeListener = listener
    }

    fun setKeyboardShow(isShow: Boolean) {
        keyboardToggle?.isSelected = isShow
    }

    /**
     * Stores the config and redraws every widget from it; assigning the config field directly
     * skips the redraw.
     */
    fun setWPSEditTextConfig(config: WPSEditTextConfig) {
        this.config = config
        refreshState()
    }

    internal fun refreshState() {
        // Truncate the size to one decimal place
        val roundedSize = (config.fontSize * 10).toInt() / 10.0

        val formattedSize = String.format(Locale.US, "%.1f", roundedSize)
        // fontSize keeps the truncated value, which the plus and minus buttons and their enable
        // checks use.
        fontSize = roundedSize.toFloat()
        val cleaned = if (formattedSize.endsWith(".0")) formattedSize.dropLast(2) else formattedSize

        // Worked example: 12.37 becomes 123 tenths, or 12.3, shown as "12.3" with -1f sent to the
        // size list; 14 formats as "14.0", shown as "14" and selected as 14f.
        if (formattedSize.endsWith(".0")) {
            sizeListener?.selectSize(config.fontSize)
        } else {
            sizeListener?.selectSize(-1f)
        }

        sizeText?.text = cleaned

        boldButton?.isSelected = config.isBold
        italicButton?.isSelected = config.isItalic
        underlineButton?.isSelected = config.isUnderline
        strikeButton?.isSelected = config.isStrikethrough

        // Reverses the seek bar mapping: size 12 gives (12 - 5) / 67 * 100 = 10.4, stored as
        // progress 10; sizes outside 5..72 clamp to 0 or 100.
        sizeSeekBar?.progress = ((config.fontSize - 5) / 67f * 100).toInt().coerceIn(0, 100)

        // Both limits test the truncated size, so 71.95, kept as 71.9, still enables the plus
        // button.
        val increaseEnabled = fontSize < 72f
        increaseButton?.apply {
            isEnabled = increaseEnabled
            imageTintList =
                if (increaseEnabled) ColorStateList.valueOf(Color.WHITE) else ColorStateList.valueOf(Color.parseColor("#CACED6"))
        }

        val decreaseEnabled = fontSize > 5f
        decreaseButton?.apply {
            isEnabled = decreaseEnabled
            imageTintList =
                if (decreaseEnabled) ColorStateList.valueOf(Color.WHITE) else ColorStateList.valueOf(Color.parseColor("#CACED6"))
        }

        val color = config.fontColor
        colorButton?.apply {
            // White text gets a contrasting background so the icon stays visible
            if (color == Color.WHITE || color == Color.parseColor("#FFFFFF")) {
                setBackgroundResource(R.drawable.shape_color_background)
                imageTintList = ColorStateList.valueOf(color!!)
            } else {
                background = null
                // A missing colour, or one with zero alpha, tints the icon black so it does not
                // vanish.
                if (color == null || Color.alpha(color) <= 0) {
                    imageTintList = ColorStateList.valueOf(Color.BLACK)
                } else {
                    imageTintList = ColorStateList.valueOf(color)
                }
            }
        }
        // Keeps the grid highlight in step with the config.
        colorAdapter.selectColor(config.fontColor)
    }

    fun hidePopup() {
        // Hides the popup and returns the reset button to rotation 0 and a white tint.
        popupView?.visibility = View.GONE
        resetButton?.apply {
            rotation = 0f
            imageTintList = ColorStateList.valueOf(Color.WHITE)
        }
    }

    /**
     * Declared before the second init block: that block calls refreshState, which writes this
     * field, and an initializer placed after it would reset the value to 12f.
     */
    internal var fontSize: Float = 12f

    init {
        val recyclerView = root.findViewById<RecyclerView>(R.id.wpsColorRecycleView)
        // The colour grid shows seven swatches per row.
        recyclerView?.layoutManager = GridLayoutManager(context, 7)
        colorAdapter.selectColor(config.fontColor)
        recyclerView?.adapter = colorAdapter

        // Seek bar progress 0..100 maps to font sizes 5..72
        sizeSeekBar?.setSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only user drags update the text live; the config and listener change once the drag
            // ends. Example: progress 50 gives 50 * 67 / 100 + 5 = 38.5 before it goes through
            // LayoutHelper.roundFloatToInt.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val size = LayoutHelper.roundFloatToInt(progress * 67 / 100f + 5)
                    sizeText?.text = size.toString()
                }
            }

            // Starting a drag hides the popup.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                popupView?.visibility = View.GONE
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                sizeSeekBar?.let {
                    val newSize = LayoutHelper.roundFloatToInt(it.progress * 67 / 100f + 5)
                    // Only a size that differs from the current config is reported, so a drag that
                    // ends on the current size sends nothing.
                    if (newSize.toFloat() != config.fontSize) {
                        fontChangeListener?.onSizeSelected(newSize)
                        setWPSEditTextConfig(config.copy(fontSize = newSize.toFloat()))
                    }
                }
            }
        })

        keyboardToggle?.let {
            // Keyboard taps go to editTextListener, not fontChangeListener; every button in this
            // block is registered through ViewUtils.setSingleClickListener with 600L.
            ViewUtils.setSingleClickListener(it, 600L) { view -> editTextListener?.onKeyboardClicked(view) }
        }

        // Style buttons only notify the listener; their selected state changes only when a new
        // config is set.
        boldButton?.let {
            ViewUtils.setSingleClickListener(it, 600L) { view -> fontChangeListener?.onBoldClicked(view) }
        }

        italicButton?.let {
            ViewUtils.setSingleClickListener(it, 600L) { view -> fontChangeListener?.onItalicClicked(view) }
        }

        underlineButton?.let {
            ViewUtils.setSingleClickListener(it, 600L) { view -> fontChangeListener?.onUnderLinedClicked(view) }
        }

        strikeButton?.let {
            ViewUtils.setSingleClickListener(it, 600L) { view -> fontChangeListener?.onStrokedClicked(view) }
        }

        extraButton?.let { btn ->
            ViewUtils.setSingleClickListener(btn, 600L) { view ->
                fontChangeListener?.onExtraClicked(view)
            }
        }

        // The close button is looked up by id here rather than held in a field, and it reports
        // onDone.
        findViewById<View>(R.id.btnClose)?.let {
            ViewUtils.setSingleClickListener(it, 600L) { fontChangeListener?.onDone() }
        }

        // Steps one size down from the truncated fontSize, not below 5. The listener gets the
        // integer part while the config keeps the fraction, so 12.3 sends 11 and stores 11.3.
        decreaseButton?.setOnClickListener {
            val newSize = (fontSize - 1f).coerceAtLeast(5f)
            fontChangeListener?.onSizeSelected(newSize.toInt())
            setWPSEditTextConfig(config.copy(fontSize = newSize))
        }

        increaseButton?.setOnClickListener {
            // Mirrors the minus button, capped at 72.
            val newSize = (fontSize + 1f).coerceAtMost(72f)
            fontChangeListener?.onSizeSelected(newSize.toInt())
            setWPSEditTextConfig(config.copy(fontSize = newSize))
        }

        // Draws the initial state from the default config once all listeners are attached.
        refreshState()
        Color.parseColor("#107DFF")
    }

    companion object {
        const val ZERO_VALUE = 0
    }
}
