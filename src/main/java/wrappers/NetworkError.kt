/*
 * Subclass of Failure, so any catch of Failure also takes it.
 */
package wrappers

class NetworkError: wrappers.Failure()
