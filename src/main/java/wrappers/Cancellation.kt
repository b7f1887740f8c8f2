/*
 * Subclass of Timeout, so any catch of Timeout also takes it.
 */
package wrappers

class Cancellation: wrappers.Timeout()
