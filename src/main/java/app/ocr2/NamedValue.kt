/*
 * Pairs a name string with a MultiWrapper value in two read-only fields.
 */
package app.ocr2

import app.net.MultiWrapper

class NamedValue(@JvmField val name: String, @JvmField val value: MultiWrapper)
