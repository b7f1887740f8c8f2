package app.adapter

/**
 * A payload for a partial rebind (notifyItemRangeChanged): [type] says what the rows redraw in
 * place (101: the pages' watermark) and [data] carries what they need for it, if anything.
 */
data class UpdatePayload(val type: Int, val data: Any?)
