/*
 * Declares AiFile storage: list all, insert one or many, update one or many, delete by id.
 */
package app.data.dao

import ai.folder.AiFile

interface FileDao {
    fun getAll(): ArrayList<AiFile>

    fun deleteById(id: Long)

    fun insertAll(list: ArrayList<AiFile>): ArrayList<Long>

    fun update(aiFile: AiFile)

    fun updateAll(list: List<AiFile>)

    fun insert(aiFile: AiFile): Long
}
