package adflow

import ads.SecondaryAdResponse
import tracking.AdErrorCode

/** Told how loading a secondary ad section ended: its response, or the error that stopped it. */
fun interface SectionHandler {
    fun onResponse(response: SecondaryAdResponse?, error: AdErrorCode?)
}
