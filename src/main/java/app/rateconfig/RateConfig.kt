package app.rateconfig

/**
 * How the rate dialog looks and where five stars lead: the message under the title, the store
 * page to open, and whether the stars run right to left (mirrored) in the full or compact layout.
 */
class RateConfig(
    @JvmField var messageText: CharSequence = "",
    @JvmField var storeUrl: String = "",
    @JvmField var mirrored: Boolean = false,
    @JvmField var compact: Boolean = false
)
