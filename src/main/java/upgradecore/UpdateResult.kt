package upgradecore

import updateinfo.UpdateInfo

/** Why the update prompt is shown: the update found and whether the check came from the user. */
class UpdateResult(val info: UpdateInfo, val requestedByUser: Boolean)
