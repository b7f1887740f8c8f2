/*
 * Single-method callback that delivers one Boolean result to its implementer.
 */
package app.capture.cut

interface BooleanCallback {
    fun onResult(value: Boolean)
}
