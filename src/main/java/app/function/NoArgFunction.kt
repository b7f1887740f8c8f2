package app.function

/**
 * A function of no arguments, implementable from Java; being a Kotlin () -> Any?, it can be
 * handed to lazy { } and to anything else that takes a function.
 */
interface NoArgFunction : () -> Any?
