package app.erase

/**
 * Owner of the erase guide dialog; the dialog keeps it for the one that shows it.
 */
interface EraseGuideListener
