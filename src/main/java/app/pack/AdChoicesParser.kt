package app.pack

/** Where an installed asset pack lies: the folder its files were put in. */
class AdChoicesParser(@JvmField val installDir: String)
