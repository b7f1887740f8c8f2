package app.theme

/** The colour scheme of a presentation theme: scheme colour names (accent1, tx1...) to ARGB colours. */
class ThemeRef(val schemeColors: Map<String, Int>)
