/*
 * Single-method contract; SuspendState's tryResume returns true only when it queued the value.
 */
package app.sync

internal interface Resolver<R> {
    fun tryResume(value: R, idempotent: Any?): Boolean
}
