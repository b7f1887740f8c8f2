package app.channel

import channel.MessageChannel
import channel.Reply
import io.flutter.embedding.engine.dart.DartExecutor

/**
 * A named message channel between the app and the embedded engine: [setHandler] answers the
 * messages the engine sends on [name], [send] hands one to the engine.
 */
class MessageBus(
    private val messenger: DartExecutor,
    val name: String,
    val codec: Any?,
    val taskQueue: Any?
) {
    /** Answers each message on this channel with [handler]; null stops answering. */
    fun setHandler(handler: MessageChannel.Handler<Any?>?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            { message: Any?, answer: (Any?) -> Unit -> h.onMessage(message, Reply { answer(it) }) }
        })
    }

    /** Sends [message] to the engine; [reply] gets its answer. */
    fun send(message: Any?, reply: Reply<Any?>?) {
        messenger.send(name, message) { reply?.reply(it) }
    }

    companion object {
        /** The codec of the channels: messages go to the engine as the objects they are. */
        @JvmField
        val PLAIN: Any = Any()
    }
}
