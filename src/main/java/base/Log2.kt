package base

/** The base type of app.ui.dispatch.FeedbackScreen; it holds no members of its own. */
open class Log2
