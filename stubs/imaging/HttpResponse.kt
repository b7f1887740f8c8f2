// A stand-in for the myTarget ad SDK's request result, because that SDK is not part of this build.
package imaging

/** The outcome of one ad-image request: the decoded data, the status and any error. */
class HttpResponse {
    @JvmField var data: Any? = null
    @JvmField var responseCode: Int = 0
    @JvmField var success: Boolean = true
    @JvmField var error: String? = null
}
