package app.pack

/**
 * What the list factory (kind 0 of [DocDaoImpl]) builds: the repository, two lazily asked
 * sources and the doc and page stores.
 */
class DocListViewModel(
    val repository: AppRepository,
    val first: Z6.j_2,
    val second: Z6.j_2,
    val docStore: DocStore,
    val pageStore: PageStore
)
