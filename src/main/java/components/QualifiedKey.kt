package components

/** A component type, optionally with the qualifier that tells its instances apart. */
class QualifiedKey(val type: Class<*>, val qualifier: Class<out Annotation>? = null)
