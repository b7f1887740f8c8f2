/*
 * Open Exception subclass that Cancellation extends, so catching it covers both.
 */
package wrappers

open class Timeout : Exception()
