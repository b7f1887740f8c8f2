package textedit

import actions.ScrollAction

/** One item of the Word preview's popup: [action] runs when it is chosen, then [scroll]. */
class PopupItem(val action: () -> Any?, val scroll: ScrollAction)
