package app.pack

/** The pack-state store that the asset-pack view-model factories hand to what they build. */
interface DocStore
