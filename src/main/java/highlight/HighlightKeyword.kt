package highlight

import android.text.Spanned
import app.compat.FilterLabels.highlightSearchTerm

/** The text with the searched words marked (see FilterLabels.highlightSearchTerm). */
fun highlightKeyword(text: String, keyword: String, viewFull: Boolean): Spanned = highlightSearchTerm(text, keyword, viewFull)
