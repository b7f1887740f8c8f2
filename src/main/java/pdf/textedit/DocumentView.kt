package pdf.textedit

import android.view.View

/**
 * A document open for text editing, shown in [host], the view its follow-up work is posted on.
 */
class DocumentView(@JvmField val host: View)
