package scan

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the scanning screens, as the remote config's scan switches take it.
 */
abstract class BaseScanActivity : AppCompatActivity()
