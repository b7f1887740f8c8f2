package spans

/** The discount pages' name for the span that draws text in a given typeface. */
typealias CustomTypefaceSpan = app.context.FontTypefaceSpan
