package colors

import app.enums.SignColor

/** The pen colour as an ARGB int. */
fun SignColor.toColorValue(): Int = argb
