package jsonenc

import android.util.JsonWriter
import java.io.IOException
import java.io.Writer

/**
 * Writes objects as JSON to [writer]: null, strings, numbers, booleans, maps, collections and
 * arrays directly, other classes through the encoders of [JsonEncoderConfig].
 */
class JsonEncoderContext(
    writer: Writer,
    private val objectEncoders: Map<Class<*>, (Any, JsonEncoderContext) -> Unit>,
    private val valueEncoders: Map<Class<*>, (Any, JsonEncoderContext) -> Unit>,
    private val fallbackEncoder: ((Any, JsonEncoderContext) -> Unit)?,
    private val ignoreNullValues: Boolean,
) {
    val jsonWriter = JsonWriter(writer)

    /** Writes one value. */
    @Throws(IOException::class)
    fun add(value: Any?): JsonEncoderContext {
        when (value) {
            null -> jsonWriter.nullValue()
            is String -> jsonWriter.value(value)
            is Boolean -> jsonWriter.value(value)
            is Number -> jsonWriter.value(value)
            is Map<*, *> -> {
                jsonWriter.beginObject()
                for ((key, item) in value) add(key.toString(), item)
                jsonWriter.endObject()
            }
            is Collection<*> -> {
                jsonWriter.beginArray()
                for (item in value) add(item)
                jsonWriter.endArray()
            }
            is Array<*> -> add(value.asList())
            else -> {
                val objectEncoder = objectEncoders[value.javaClass]
                val valueEncoder = valueEncoders[value.javaClass]
                when {
                    objectEncoder != null -> {
                        jsonWriter.beginObject()
                        objectEncoder(value, this)
                        jsonWriter.endObject()
                    }
                    valueEncoder != null -> valueEncoder(value, this)
                    fallbackEncoder != null -> fallbackEncoder.invoke(value, this)
                    else -> throw IOException("No encoder for " + value.javaClass.name)
                }
            }
        }
        return this
    }

    /** Writes one field of the current object; a null is left out when nulls are ignored. */
    @Throws(IOException::class)
    fun add(name: String, value: Any?): JsonEncoderContext {
        if (value == null && ignoreNullValues) return this
        jsonWriter.name(name)
        return add(value)
    }

    /** Ends the encoding: pushes what was written to the writer, which stays open. */
    @Throws(IOException::class)
    fun close() {
        jsonWriter.flush()
    }
}
