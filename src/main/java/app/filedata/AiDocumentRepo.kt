package app.filedata

/**
 * The repository of folders, documents and pages under the name the camera code uses.
 */
typealias AiDocumentRepo = FileDataRepo
