package officepage

/** One element of a document page, looked up by its index. */
interface PageElement
