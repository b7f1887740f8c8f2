// Stand-in for the InMobi ad SDK's ad classes that the app's dispatchers name, because the SDK is
// not served. Only the called names exist; calls do nothing, so no ad is ever loaded or shown.
package com.inmobi.ads

/** Stand-in: what the InMobi SDK tells about a loaded ad; no ad ever loads here. */
class AdMetaInfo

/** Stand-in: the InMobi SDK's reason a request failed. */
class InMobiAdRequestStatus

/** Stand-in: InMobi's audio ad; its internal call does nothing. */
class InMobiAudio {
    companion object {
        @JvmStatic fun a(p0: Any?) {}
    }
}

/** Stand-in: InMobi's banner view; its internal call does nothing. */
class InMobiBanner {
    companion object {
        @JvmStatic fun a(p0: Any?, p1: Any?) {}
    }
}
