/*
 * Exposes the list host as a BaseSubscriptionFragment. Construction throws ClassCastException for
 * any other host.
 */
package app.ai.rename

import app.share.BaseSubscriptionFragment

class AiFolderListRef(c: AiFolderListViewInterface) {
    val host: BaseSubscriptionFragment = c as BaseSubscriptionFragment
}
