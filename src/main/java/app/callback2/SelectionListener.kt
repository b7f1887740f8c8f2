/*
 * Callback interface with four parameterless selection events, one per option.
 */
package app.callback2

interface SelectionListener {
    fun onSelectA()

    fun onSelectB()

    fun onSelectC()

    fun onSelectD()
}
