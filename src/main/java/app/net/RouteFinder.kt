package app.net

import okhttp3.Address

/** Finds the ways to one server [address]: ProxyListLoader lists the proxies to try for it. */
class RouteFinder(val address: Address)
