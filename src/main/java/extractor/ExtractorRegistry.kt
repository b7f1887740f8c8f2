package extractor

import java.lang.reflect.Constructor

/** The StreamExtractors the app knows, including those that optional extension libraries bring. */
object ExtractorRegistry {
    /** Loads an extractor of an extension library once its constructor is found. */
    class ExtensionLoader(private val source: ConstructorSource) {
        private var constructor: Constructor<*>? = null
        private var loaded = false

        /** Where the extension's extractor constructor comes from; null when the extension is absent. */
        fun interface ConstructorSource {
            fun getFlacExtractorConstructor(): Constructor<*>?
        }

        /** Makes the extension's extractor with the given flags, or null when it is not available. */
        fun create(flags: Int): StreamExtractor? {
            if (!loaded) {
                loaded = true
                constructor = try { source.getFlacExtractorConstructor() } catch (e: ClassNotFoundException) { null }
            }
            return constructor?.newInstance(flags) as StreamExtractor?
        }
    }
}
