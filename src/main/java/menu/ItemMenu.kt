package menu

/** A saved signature, under the name the signing screens use. */
typealias ItemMenu = model.ItemMenu
