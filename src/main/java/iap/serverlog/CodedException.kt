/*
 * Wraps a throwable together with an integer code for callers.
 */
package iap.serverlog

class CodedException(val code: Int, val error: Throwable) : Exception(error)
