package app.component

/** The settings a [ContextComponent] is made with. */
class ComponentConfig(@JvmField val name: String)
