/*
 * Callback contract that reports a new checked state as one Boolean.
 */
package app.tools.click

interface CheckedListener {
    fun onCheckedChange(checked: Boolean)
}
