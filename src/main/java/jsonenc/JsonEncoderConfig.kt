package jsonenc

/**
 * How objects are written as JSON: encoders for objects (written as JSON objects) and for values
 * (written as one value) by class, a fallback for any other class, and whether null fields are left out.
 */
class JsonEncoderConfig(
    val objectEncoders: Map<Class<*>, (Any, JsonEncoderContext) -> Unit> = emptyMap(),
    val valueEncoders: Map<Class<*>, (Any, JsonEncoderContext) -> Unit> = emptyMap(),
    val fallbackEncoder: ((Any, JsonEncoderContext) -> Unit)? = null,
    val ignoreNullValues: Boolean = false,
)
