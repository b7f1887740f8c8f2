// A stand-in for the embedded engine's channel handlers (the Flutter side is an engine that is not
// rebuilt here, so the calls these handlers would route are not known): each answers an error.
package app.replies

import channel.MessageChannel
import channel.Reply

/** Handler [kind] of an engine channel; answers every message with an error, as no call is routed. */
open class ReplyHandler(val kind: Int) : MessageChannel.Handler<Any?> {
    override fun onMessage(message: Any?, reply: Reply<Any?>) {
        reply.reply(bridge.Messages.wrapError(UnsupportedOperationException("channel handler $kind is not built")))
    }
}
