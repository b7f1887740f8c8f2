package paths

import files.media.MediaFileModel

/** The merge entry of [file]: its path with its password state and password. */
fun convertFile(file: MediaFileModel): PathInfo = PathInfo(file.filePath, file.pwdStatus, file.pwd)
