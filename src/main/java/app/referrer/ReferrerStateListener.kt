/*
 * Handles the install referrer setup result. On OK, it reads on the IO dispatcher, gathers up to
 * three attribution objects and sends them in one array through AppBridge. The referrer adds an
 * entry when AdConfigStore maps it to a nonzero event. With a non-empty source, fetched content
 * adds an event-3 entry numbered 1 if AdConfigStore accepts it, and app link data read 1.5 seconds
 * later adds one numbered 2. The client connection is ended afterwards for every response code.
 */
package app.referrer

import android.content.Context
import app.bridge2.AppBridge
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import config.AdConfigStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

class ReferrerStateListener(
    val client: InstallReferrerClient,
    val owner: ReferrerUtils,
    val source: String?,
    val context: Context
) : InstallReferrerStateListener {
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        MainScope().launch {
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                withContext(Dispatchers.IO) {

                    try {
                        // A null referrer becomes an empty string, which still goes through
                        // eventTypeOf.
                        val referrer = client.installReferrer.installReferrer ?: ""
                        val array = JSONArray()
                        val googleEvent = AdConfigStore.eventTypeOf(referrer)
                        // An event of 0 adds nothing, the same rule that sendAttribution applies.
                        if (googleEvent != 0) {
                            array.put(owner.buildAttribution(googleEvent, 0, referrer, null))
                        }
                        if (!source.isNullOrEmpty()) {
                            var content: String
                            content = AppLinkFetcher().fetch(context, source) ?: ""
                            if (AdConfigStore.isValid(content)
                            ) {
                                array.put(
                                    owner.buildAttribution(
                                        3, 1, content, null
                                    )
                                )
                            }
                            // Suspends without blocking the IO thread. It comes after the content
                            // fetch and before the app link fetch.
                            delay(1500L)
                            val link = owner.fetchAppLinkData(
                                context = context
                            )
                            if (link != null) {
                                array.put(
                                    owner.buildAttribution(
                                        3, 2, link, null
                                    )
                                )
                            }
                        }
                        // An empty array is never sent.
                        if (array.length() > 0) {
                            AppBridge.sendEvent(owner.key, array.toString())
                        }
                    } catch (e: Throwable) {
                        // Any failure, including a cancelled delay, is only printed. Entries
                        // already added to the array are then not sent.
                        e.printStackTrace()
                    }
                }
            }
            // Runs after the IO block whatever the response code, so the client is released even
            // when setup did not succeed.
            client.endConnection()
        }
    }

    override fun onInstallReferrerServiceDisconnected() {
    }
}
