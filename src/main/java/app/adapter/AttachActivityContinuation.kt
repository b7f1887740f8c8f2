package app.adapter

import app.enums.SortOrder

/**
 * The page order picked on a document's order switch: the first or the last page on top. The
 * switch's two buttons set it (SearchItemClickListener and FileItemClickListener kind 0).
 */
class AttachActivityContinuation(var sortOrder: SortOrder = SortOrder.FIRST_ON_TOP)
