package app.filedata

/**
 * The repository of folders, documents and pages under the name the edit screens use.
 */
typealias AppDataStore = FileDataRepo
