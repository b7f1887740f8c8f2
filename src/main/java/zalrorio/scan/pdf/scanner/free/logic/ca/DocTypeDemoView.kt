package zalrorio.scan.pdf.scanner.free.logic.ca

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The sample of a document type shown over the camera preview when the capture guide's sample
 * is chosen: a title, a subtitle and the view the demo animation plays on.
 */
class DocTypeDemoView(context: Context) : FrameLayout(context) {

    var title: TextView? = null
    var subtitle: TextView? = null
    var animView: View? = null

    init {
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        title = TextView(context).also { column.addView(it) }
        subtitle = TextView(context).also { column.addView(it) }
        animView = View(context).also { column.addView(it) }
        addView(column)
    }
}
