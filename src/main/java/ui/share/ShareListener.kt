package ui.share

import app.share.ShareAppInfo

/**
 * Choice made in a share sheet: an app, or the premium option.
 */
interface ShareListener {
    fun onAppSelected(app: ShareAppInfo)

    fun onVipSelected() {}
}
