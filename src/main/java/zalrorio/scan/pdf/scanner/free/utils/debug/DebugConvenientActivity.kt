package zalrorio.scan.pdf.scanner.free.utils.debug

import androidx.appcompat.app.AppCompatActivity

/** Debug screen for the convenience switches (settings > debug > re-open show-once views); its switches' listeners are app.debug.click.PrefToggleListener and DebugHelperSwitchListener. */
class DebugConvenientActivity : AppCompatActivity()
