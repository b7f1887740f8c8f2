/*
 * Custom ViewGroup for the doodle menu that inflates a layout, wires eight color buttons and a
 * size seek bar, and pushes the chosen color and size into the shared DoodleStyle.Holder.instance.
 * colorsMap links each button id to its check-mark view id and its color. selectColor uses that
 * map to show exactly one check mark, animate the color scroller, and store the color in the
 * style, in AppSettings and in preferences. When the view becomes visible, it re-applies the
 * stored color and size and re-checks the matching button. Both selectColor and setVisibility read
 * colorsMap, which init fills.
 */
package zalrorio.scan.pdf.scanner.free.reader.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import app.compat.ViewUtils as ClickHelper
import doodle.DoodleStyle
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.view.seekbar.BubbleSeekBar
import app.fileutil.PrefsManager
import seekbar.SeekBarChangeListener
import app.filedata.AppSettings
import androidx.transition.ChangeBounds as BoundsChange
import androidx.transition.TransitionSet as TransitionGroup
import androidx.transition.TransitionManager as TransitionStarter

class DoodleManagerView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {

    companion object {
        const val INVALID_ID = 0
    }

    private val hostContext: Context = context

    // color button id -> (check mark view id, color)
    private lateinit var colorsMap: HashMap<Int, Pair<Int, Int?>>

    // Each is found by id in the inflated layout, so each is null if the layout lacks that id.
    private val sizeSeekBar: BubbleSeekBar?
    private val sizeLabel: TextView?
    private val colorScroll: HorizontalScrollView?
    var selectedColor = Color.parseColor("#888888")
    // Copied into the doodle style each time the view becomes visible.
    var selectedSize = 7

    private val colorContainer: ViewGroup?
    private val sizeContainer: View?

    fun selectColor(selectedId: Int) {
        // After init the map holds eight entries, so this guard only covers an empty map.
        if (colorsMap.isEmpty()) return
        val transition = TransitionGroup()
        transition.setDuration(200L)
        transition.addTransition(BoundsChange())

        // Hide every check mark first so that at most one is visible after the selection.
        colorsMap.values.forEach {
            if (it.first != null)
                findViewById<View>(it.first!!).visibility = INVISIBLE
        }
        // An id not in the map, such as INVALID_ID (0), leaves all check marks hidden and changes
        // no color.
        val item = colorsMap[selectedId]
        if (item?.first != null) {
            findViewById<View>(item.first!!).visibility = VISIBLE
            if (colorScroll != null) {
                TransitionStarter.beginDelayedTransition(colorScroll, transition)
            }
            if (item.second != null) {
                // The color goes to the shared style used for drawing, to the cached setting and
                // to preferences under "pi_pdc", which init reads back on the next creation.
                DoodleStyle.Holder.instance.color = item.second!!
                val settingsInstance = AppSettings.getInstance(hostContext)
                settingsInstance.reservedInt9 = item.second!!
                PrefsManager.getInstance(settingsInstance.context).putInt("pi_pdc", item.second!!, false)
                selectedColor = item.second!!
            }
        }
    }

    // Every child is placed at the top-left corner at its measured size, so children overlap
    // rather than stack.
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        }
    }

    // Takes the full size offered by the parent whatever the spec mode, and measures each child
    // with the same specs.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(widthSize, heightSize)
        for (i in 0 until childCount) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec)
        }
    }

    init {
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.off_layout_doodle_menu, this, true)
        colorScroll = root.findViewById(R.id.doodle_bieu_cam_hs)
        sizeLabel = root.findViewById(R.id.doodle_but_layout_size_seekbar_size)
        sizeSeekBar = root.findViewById(R.id.doodle_but_layout_size_seekbar_bubble)
        val container = root.findViewById<LinearLayout>(R.id.doodle_but_layout_ls)
        colorContainer = findViewById(R.id.doodle_ll_colors)
        sizeContainer = findViewById(R.id.doodle_ll_size)
        val settingsInstance = AppSettings.getInstance(context)
        // Preferences are read only while the cached setting is still null; the value defaults to
        // "#000000" and is then cached in reservedInt9.
        if (settingsInstance.reservedInt9 == null) {
            settingsInstance.reservedInt9 = PrefsManager.getInstance(settingsInstance.context).prefs.getInt("pi_pdc", Color.parseColor("#000000"))
        }
        selectedColor = settingsInstance.reservedInt9!!

        colorsMap = HashMap(8)
        colorsMap[R.id.doodle_but_layout_b] = Pair(R.id.doodle_color_check_b, Color.parseColor("#000000"))
        colorsMap[R.id.doodle_but_layout_c] = Pair(R.id.doodle_color_check_c, Color.parseColor("#444444"))
        colorsMap[R.id.doodle_but_layout_d] = Pair(R.id.doodle_color_check_d, Color.parseColor("#888888"))
        colorsMap[R.id.doodle_but_layout_e] = Pair(R.id.doodle_color_check_e, Color.parseColor("#CCCCCC"))
        colorsMap[R.id.doodle_but_layout_f] = Pair(R.id.doodle_color_check_f, Color.parseColor("#F90200"))
        colorsMap[R.id.doodle_but_layout_g] = Pair(R.id.doodle_color_check_g, Color.parseColor("#00F402"))
        colorsMap[R.id.doodle_but_layout_h] = Pair(R.id.doodle_color_check_h, Color.parseColor("#1F20FB"))
        colorsMap[R.id.doodle_but_layout_i] = Pair(R.id.doodle_color_check_i, Color.parseColor("#FF00AA"))

        // Each button's click selects its own map key, so the clickable ids and the colors in the
        // map stay in step.
        colorsMap.keys.forEach { key ->
            ClickHelper.setOnClick(findViewById<View>(key)) {
                selectColor(key)
            }
        }

        sizeSeekBar?.visibility = VISIBLE
        val minSize = resources.getDimensionPixelSize(R.dimen.doodle_base_min_size)
        // The listener receives this view and the minimum size in pixels from
        // doodle_base_min_size.
        sizeSeekBar?.setSeekBarChangeListener(SeekBarChangeListener(this, minSize))
        val sizeSettings = AppSettings.getInstance(context)
        // Same caching as the color: "pi_pds" is read from preferences only while reservedInt8 is
        // null, with a default of 20, and the result becomes the seek bar's progress.
        if (sizeSettings.reservedInt8 == null) {
            sizeSettings.reservedInt8 = PrefsManager.getInstance(sizeSettings.context).prefs.getInt("pi_pds", 20)
        }
        val savedSize = sizeSettings.reservedInt8!!
        sizeSeekBar?.setProgress(savedSize)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)

        // Only showing the view syncs state; hiding it leaves the shared style as it was.
        if (visibility == VISIBLE) {
            val style = DoodleStyle.Holder.instance
            style.color = selectedColor
            style.size = selectedSize
            if (colorsMap.isEmpty()) return
            // Finds the button whose color equals selectedColor. A stored color outside the eight
            // leaves no button checked, but the style still receives that color.
            val selectedEntry = colorsMap.entries.find {
                if (it.value.second == null)
                    false
                else
                    it.value.second == selectedColor
            }
            if (selectedEntry != null)
                selectColor(selectedEntry.key)
        }
    }
}
