// A stand-in for the install-state listener registry of Google Play Core's app updates, because
// Play Core is not served from Maven Central: this build installs no updates, so the registry
// keeps what it was made with and is never told of an install.
package office.layout

import android.content.Context
import android.content.IntentFilter
import playcore.PlayCoreLogger

class Config(val logger: PlayCoreLogger, val filter: IntentFilter, val context: Context)
