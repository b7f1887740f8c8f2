/*
 * Plain Exception subclass with no message or cause of its own.
 */
package wrappers

class Abort : Exception()
