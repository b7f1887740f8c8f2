package screens

/**
 * A screen that the activity tracker's watchers look at as it is created and resumed.
 */
interface TrackedScreen
