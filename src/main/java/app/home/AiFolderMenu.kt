package app.home

import app.ai.rename.AiFolderMenuListener

/**
 * The popup menu of one folder row: [owner] holds the folder and the list it belongs to, so the
 * menu's open entry shows that folder in the list.
 */
class AiFolderMenu(val owner: AiFolderMenuListener)
