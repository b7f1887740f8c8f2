package app.net

import java.net.Proxy
import lists.ListUtils
import okhttp3.HttpUrl as WebUrl

/**
 * Picks the proxies for the request's URI, falling back to [Proxy.NO_PROXY]
 * when the URI has no host or the selector returns none.
 */
class ProxyListLoader(
    val client: RouteFinder,
    val request: WebUrl,
) : () -> List<Proxy> {
    override operator fun invoke(): List<Proxy> {
        val uri = request.toUri()
        // A null or empty selector result falls back to NO_PROXY, so callers always get at least
        // one entry.
        return if (uri.host != null) {
            val proxiesOrNull = client.address
                .proxySelector
                .select(uri)
                ?.takeIf { it.isNotEmpty() }
                ?.let { ListUtils.toImmutableList(it) }
            proxiesOrNull
                ?: ListUtils.immutableListOf(Proxy.NO_PROXY)
        } else {
            ListUtils.immutableListOf(Proxy.NO_PROXY)
        }
    }
}
