package app.rpc

import android.os.Bundle

/** One request to the messaging service: its id, kind and data. */
class RpcRequest(@JvmField val id: Int, @JvmField val what: Int, @JvmField val data: Bundle)
