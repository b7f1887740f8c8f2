package app.anim

/**
 * The row refresh posted after a sort change: kind 1 and above of UpdateRunnableRouter puts the
 * fragment's freshly sorted list into its adapter and scrolls back to the top.
 */
typealias SortRefreshRunnable = app.files.adapter.UpdateRunnableRouter
