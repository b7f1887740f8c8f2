/*
 * Nests a Selection holder that carries one row's position, folder or document, and checked flag
 * as mutable public fields.
 */
package app.ai.rename

import ai.folder.AiDocument
import ai.folder.AiFolder

interface AiListState {
    class Selection(
        @JvmField
        var position: Int = 0,

        @JvmField
        var folder: AiFolder? = null,

        @JvmField
        var document: AiDocument? = null,

        @JvmField
        var selected: Boolean = false
    )
}
