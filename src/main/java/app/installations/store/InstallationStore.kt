package app.installations.store

import android.content.Context

/**
 * Keeps this app installation's id, registration status and auth token in the app's preferences.
 */
class InstallationStore(context: Context) {
    private val prefs = context.getSharedPreferences("installation", Context.MODE_PRIVATE)

    fun read(): Entry = Entry(
        prefs.getString("id", null),
        RegistrationStatus.values()[prefs.getInt("status", RegistrationStatus.NOT_GENERATED.ordinal)],
        prefs.getString("token", null),
    )

    fun write(entry: Entry) {
        prefs.edit()
            .putString("id", entry.installationId)
            .putInt("status", entry.status.ordinal)
            .putString("token", entry.authToken)
            .apply()
    }

    /** Where the installation stands with the installations server. */
    enum class RegistrationStatus { ATTEMPT_MIGRATION, NOT_GENERATED, UNREGISTERED, REGISTERED, REGISTER_ERROR }

    /** The stored installation. */
    data class Entry(val installationId: String?, val status: RegistrationStatus, val authToken: String?) {
        val registrationStatus: RegistrationStatus get() = status
    }
}
