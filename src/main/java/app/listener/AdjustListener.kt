/*
 * Receives adjustment progress by index, resets, image changes and type selections.
 */
package app.listener

import ai.folder.AiDocument

interface AdjustListener {
    fun onProgressChanged(index: Int, progress: Int)

    fun onReset()

    fun onImageChanged(document: AiDocument?, raw: Boolean)

    fun onTypeSelected(type: Int)
}
