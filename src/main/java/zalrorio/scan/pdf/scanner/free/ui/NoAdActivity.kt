package zalrorio.scan.pdf.scanner.free.ui

import androidx.appcompat.app.AppCompatActivity

/** A screen kept free of ads: the app-open ad never covers it. */
open class NoAdActivity : AppCompatActivity()
