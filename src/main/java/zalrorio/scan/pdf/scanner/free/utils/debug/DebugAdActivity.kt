package zalrorio.scan.pdf.scanner.free.utils.debug

import androidx.appcompat.app.AppCompatActivity

/** Debug screen for the ad console (settings > debug > ad console). */
class DebugAdActivity : AppCompatActivity()
