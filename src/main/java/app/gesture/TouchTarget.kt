package app.gesture

/** Something that can be handed a touch at a point. */
interface TouchTarget
