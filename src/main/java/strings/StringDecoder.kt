package strings

/** The hidden-string pass-through under the name some files import: [app.logging.Logger2.decode]. */
typealias StringDecoder = app.logging.Logger2
