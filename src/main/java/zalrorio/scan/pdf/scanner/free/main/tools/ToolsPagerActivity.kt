package zalrorio.scan.pdf.scanner.free.main.tools

import androidx.appcompat.app.AppCompatActivity

/** The PDF tools shown as pages; its views are looked up by the tools' click handlers. */
open class ToolsPagerActivity : AppCompatActivity()
