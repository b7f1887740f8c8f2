package app.anim

/**
 * The dialogs' click handler under the name the sort sheet uses: [ClickDispatcher] (kind 8 saves
 * the sort sheet's choice and closes it).
 */
typealias DialogClickListener = ClickDispatcher
