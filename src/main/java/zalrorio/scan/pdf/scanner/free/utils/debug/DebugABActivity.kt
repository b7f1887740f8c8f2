package zalrorio.scan.pdf.scanner.free.utils.debug

import androidx.appcompat.app.AppCompatActivity

/** Debug screen for the A/B test groups (settings > debug > A/B test); the settings screen fills AbTestManager's groups before opening it. */
class DebugABActivity : AppCompatActivity()
