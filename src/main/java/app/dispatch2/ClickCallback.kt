package app.dispatch2

/**
 * The crop screen's "no crop" click (kind 12): ClickDispatcher already runs it for a
 * BaseCropActivity target, so this name stands for it.
 */
typealias ClickCallback = app.anim.ClickDispatcher
