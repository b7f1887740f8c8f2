// A stand-in for Google Play services' ModuleAvailabilityResponse, because Play services' module
// install API is not part of this build: the answer to "are the optional modules installed".
package com.google.android.gms.common.moduleinstall

/** Whether the optional Play services modules asked about are on the device. */
class ModuleAvailabilityResponse(private val modulesAvailable: Boolean) {
    fun areModulesAvailable(): Boolean = modulesAvailable
}
