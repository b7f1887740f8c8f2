package entity

/** A saved signature, under the name the signature manager uses. */
typealias ItemMenu = model.ItemMenu
