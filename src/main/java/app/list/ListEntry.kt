package app.list

/**
 * An item that a list-holding callback (MultiRoleCallback.addItem/getItem) keeps and hands back by
 * its index; the list reads nothing of it.
 */
interface ListEntry
