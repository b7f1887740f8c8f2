package app.installations

/** The app installation could not be registered or its token not fetched. */
class InstallationException(message: String = "The installation could not be registered") : Exception(message)
