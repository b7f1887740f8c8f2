package device

/**
 * Collects the device's root checks into the map of device facts.
 */
class RootDetector
