package app.pack

/** The image store that the edit factory (kind 1 of [DocDaoImpl]) hands to what it builds. */
interface ImageStore
