// A stand-in for Firebase Remote Config's internal config container (obfuscated), because Remote
// Config is not part of this build: no container is ever fetched, so none is made here.
package com.google.firebase.remoteconfig.internal

import org.json.JSONArray

/** One fetched set of configs: its A/B-testing experiments ([d]) and its feature rollouts. */
class b(@JvmField val d: JSONArray, @JvmField val rollouts: JSONArray)
