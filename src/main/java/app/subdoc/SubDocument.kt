package app.subdoc

import wp.WPDocument

/** A document standing inside another, e.g. the text of a text box (docType 15). */
class SubDocument(@JvmField val docType: Int) : WPDocument()
