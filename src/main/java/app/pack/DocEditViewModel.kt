package app.pack

/**
 * What the edit factory (kind 1 of [DocDaoImpl]) builds: the repository, a lazily asked source,
 * the image store, a second lazily asked source and the doc store.
 */
class DocEditViewModel(
    val repository: AppRepository,
    val first: Z6.j_2,
    val imageStore: ImageStore,
    val second: Z6.j_2,
    val docStore: DocStore
)
