/*
 * A BaseTopicsClient over the platform TopicsManager that keeps the base buildRequest, where
 * TopicsClient overrides it.
 */
package ads.topics

import android.adservices.topics.TopicsManager
import android.annotation.SuppressLint

@SuppressLint("ClassVerificationFailure", "NewApi")
class LegacyTopicsClient internal constructor(
    manager: TopicsManager
) : BaseTopicsClient(manager)
