package app.textedit

/** The dropped-answer callback of [VoidAction], under the name the ads start-up makes it by. */
typealias TextEditHelper = VoidAction
