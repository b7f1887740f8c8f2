package app.shareapp

import app.share.ShareAppInfo
import share.ShareAppList

/**
 * The apps ranked first in the share lists after the user's recent ones: the known share targets,
 * each matching any activity of its package.
 */
object ShareApps {
    val defaultApps: List<ShareAppInfo>
        get() = ShareAppList.packageNames.map { ShareAppInfo(it, "") }
}
