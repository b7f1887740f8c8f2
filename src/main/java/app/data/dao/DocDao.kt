/*
 * Declares listing, insert, update and delete-by-id operations for AiDocument records.
 */
package app.data.dao

import ai.folder.AiDocument

interface DocDao {

    fun getAll(): ArrayList<AiDocument>

    fun deleteById(id: Long)

    fun insert(aiDoc: AiDocument): Long

    fun update(aiDoc: AiDocument)
}
