// A stand-in for an internal class of Google Play services' API client (its obfuscated name in the
// app's build), because Play services are not part of this build.
package com.google.android.gms.common.api.internal

import com.google.android.gms.tasks.TaskCompletionSource
import java.util.Collections
import java.util.WeakHashMap

/** Tracks the API calls still waiting for a result; [b] maps each one to whether it is tracked. */
open class zaad {
    @JvmField val b: MutableMap<TaskCompletionSource<*>, Boolean> = Collections.synchronizedMap(WeakHashMap())
}
