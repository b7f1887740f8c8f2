package app.service

/** The settings a [ContextBoundService] is made with. */
class ServiceConfig(@JvmField val name: String)
