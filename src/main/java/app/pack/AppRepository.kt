package app.pack

/** The repository that the asset-pack view-model factories (kinds 0 and 1 of [DocDaoImpl]) hand to what they build. */
interface AppRepository
