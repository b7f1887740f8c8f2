package config

/** The settings a load request is made with, by name. */
class ConfigHolder(@JvmField val values: Map<String, Any?> = emptyMap())
