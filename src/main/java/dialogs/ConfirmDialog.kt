package dialogs

/**
 * A choice to confirm: the [items] offered and the one picked, [selectedItem].
 */
open class ConfirmDialog(@JvmField val items: List<Any?>, @JvmField var selectedItem: Any?)
