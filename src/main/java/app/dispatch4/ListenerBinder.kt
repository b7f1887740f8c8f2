/*
 * Acts both as a paid-event listener for a native card ad and as a success listener for a remote
 * config task, and uses its three untyped fields differently for each. For a paid event, first is
 * the ad, second is a Context and third supplies response info. For a success, first is the
 * rollouts handler, second is the task and third is the listener to notify, which receives state
 * through DispatchRunnable kind 0 on the handler's executor.
 */
package app.dispatch4

import ads.NativeCardAd
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.internal.ads.zzbsz
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.internal.b
import app.dispatch2.RemoteConfigClient
import rollouts.RolloutsListener
import support.ConfigException

class ListenerBinder(val first: Any, val second: Any, val third: Any) : OnPaidEventListener, OnSuccessListener<Any> {
    override fun onPaidEvent(adValue: AdValue) {
        val context = second as Context
        val ad = first as NativeCardAd
        val adUnitId = ad.getAdUnitId(context)
        // When responseInfo is null, the adapter class name is passed as null instead of failing.
        val responseInfo = (third as zzbsz).responseInfo
        ad.logPaidEvent(context, adValue, adUnitId, responseInfo?.mediationAdapterClassName, "NATIVE_CARD")
    }

    override fun onSuccess(result: Any?) {
        val task = second as Task<*>
        val listener = third as RolloutsListener
        val dispatchListener = first as RemoteConfigClient.RolloutsHandler
        try {
            // The callback's own result argument is ignored and the container is read from the
            // task instead. A null container posts nothing, and a ConfigException is logged, not
            // rethrown.
            val container = task.result as b?
            if (container != null) {
                dispatchListener.executor.execute(DispatchRunnable(
                    0,
                    listener,
                    dispatchListener.stateFactory.fromContainer(container)
                ))
            }
        } catch (error: ConfigException) {
            Log.w("FirebaseRemoteConfig", "Exception publishing RolloutsState to subscriber. Continuing to listen for changes.", error)
        }
    }
}
