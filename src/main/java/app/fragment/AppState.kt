package app.fragment

/**
 * What a page image of the share preview is being loaded for: the row, its adapter and the
 * position the row was bound to.
 */
class AppState(
    val holder: AiDocumentAdapter.DocumentViewHolder,
    val adapter: AiDocumentAdapter,
    val position: Int
)
