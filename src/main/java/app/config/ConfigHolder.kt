package app.config

/** A configuration read once and kept for later reads. */
class ConfigHolder
