package files

/** The page helpers under the name the sharing code imports. */
typealias AiFileHelper = app.ai.file.AiFileHelper
