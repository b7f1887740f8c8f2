// A stand-in for Play services' cloud-messaging client classes (CloudMessage and an obfuscated
// internal client), because Play services are not part of this build: no message ever arrives and
// every request fails as the service is missing.
package com.google.android.gms.cloudmessaging

import android.content.Context
import android.content.Intent
import app.rpc.RpcRequest
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

/** A received cloud message; [a] is its intent. */
class CloudMessage(@JvmField val a: Intent)

/** The messenger client to Play services; [d] numbers the requests. */
class zzv private constructor(private val context: Context) {
    @JvmField var d: Int = 0

    /** Sends [request]; fails, as Play services are not here. */
    fun b(request: RpcRequest): Task<Void> = Tasks.forException(IOException("SERVICE_NOT_AVAILABLE"))

    companion object {
        private var instance: zzv? = null

        @JvmStatic
        @Synchronized
        fun a(context: Context): zzv = instance ?: zzv(context.applicationContext ?: context).also { instance = it }
    }
}
