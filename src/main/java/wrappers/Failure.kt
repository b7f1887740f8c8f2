/*
 * Open Exception subclass that NetworkError extends, so catching it covers both.
 */
package wrappers

open class Failure : Exception()
