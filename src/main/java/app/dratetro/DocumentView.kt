package app.dratetro

import android.app.Activity
import java.io.File

/** Checks the PDF a conversion reads: it must be a readable file. */
class DocumentView(private val activity: Activity, private val file: File) {
    fun check(): Boolean = file.isFile && file.canRead()
}
