package app.startup

/** The guide's settings keeper under the name the guide's last page also tells: [FirstLaunchTracker]. */
typealias GuideConfigLoader = FirstLaunchTracker
