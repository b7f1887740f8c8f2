package component

/**
 * A source of the asset-pack component graph that is handed out before the object behind it
 * exists; asking it gives what the source filled in later gives.
 */
interface ComponentHolder : Z6.k_2
