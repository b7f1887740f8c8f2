package app.crop

/**
 * The crop screens' base under the name the pager helpers use.
 */
typealias BaseCutActivity = BaseCropActivity
