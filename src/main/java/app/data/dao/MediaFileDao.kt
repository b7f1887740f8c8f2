/*
 * Declares MediaFileModel operations: lookups by file type with name and path, by path, by id list
 * or by keyword filter with a sort type, plus scan-time updates, deletes and inserts, some of them
 * as suspend functions.
 */
package app.data.dao

import files.media.MediaFileModel

interface MediaFileDao {

    fun updateScanTime(fileName: String?, filePath: String?, sourcePath: String?, scanTime: Long)

    fun deleteAll(list: ArrayList<MediaFileModel>)

    fun getByPathAndName(fileType: Int, fileName: String?, filePath: String?): ArrayList<MediaFileModel>

    fun getByPath(fileType: Int, filePath: String): ArrayList<MediaFileModel>

    /**
     * Both insertOrUpdateScanTime overloads return Any, so callers must check the runtime type of
     * the result.
     */
    suspend fun insertOrUpdateScanTime(list: ArrayList<MediaFileModel>): Any

    fun deleteByPathAndName(fileType: Int, fileName: String?, filePath: String?)

    suspend fun insertOrUpdateScanTime(model: MediaFileModel): Any

    suspend fun insertSuspend(mediaFiles: ArrayList<MediaFileModel>): List<Long>

    suspend fun insertOrUpdateSuspend(mediaFileModel: MediaFileModel)

    fun queryByFilter(fileType: Int, sortType: Int, keyword: String, list: List<Int?>): ArrayList<MediaFileModel>

    fun queryByIds(fileType: Int, sortType: Int, ids: List<Int?>): ArrayList<MediaFileModel>
}
