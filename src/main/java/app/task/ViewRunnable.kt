package app.task

/**
 * A posted bottom-sheet step on a view (kind 1: expand when asked, else hide); HideSheetRunnable
 * already does it, so this name stands for it.
 */
typealias ViewRunnable = sheets.HideSheetRunnable
