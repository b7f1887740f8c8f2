package app.pack

/** The page store that the list factory (kind 0 of [DocDaoImpl]) hands to what it builds. */
interface PageStore
