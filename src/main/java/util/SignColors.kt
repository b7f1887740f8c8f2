package util

import app.enums.SignColor

/** The pen colour as an ARGB int. */
fun SignColor.toColorInt(): Int = argb
