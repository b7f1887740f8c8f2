// A stand-in for the myTarget ad SDK's video request result, because that SDK is not part of this
// build.
package videocache

/** The outcome of one ad-video request: the saved file's path, the status and any error. */
class HttpResponse {
    var data: Any? = null
    var responseCode: Int = 0
    var isSuccess: Boolean = true
    var errorMessage: String? = null
}
