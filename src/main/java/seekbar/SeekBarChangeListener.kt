package seekbar

import android.widget.SeekBar
import android.widget.TextView
import app.filedata.AppSettings
import app.fileutil.PrefsManager
import doodle.DoodleStyle
import zalrorio.scan.pdf.scanner.free.R
import zalrorio.scan.pdf.scanner.free.reader.view.DoodleManagerView

/**
 * The doodle menu's size slider: the progress is the pen size, never below [minSize]. It is shown
 * beside the slider, used for the next strokes and kept ("pi_pds") for the next time the menu opens.
 */
class SeekBarChangeListener(
    private val menu: DoodleManagerView,
    private val minSize: Int
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        menu.findViewById<TextView?>(R.id.doodle_but_layout_size_seekbar_size)?.text = maxOf(progress, minSize).toString()
        menu.selectedSize = maxOf(progress, minSize)
        DoodleStyle.Holder.instance.size = menu.selectedSize
        val settings = AppSettings.getInstance(menu.context)
        settings.reservedInt8 = progress
        PrefsManager.getInstance(settings.context).putInt("pi_pds", progress, false)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
