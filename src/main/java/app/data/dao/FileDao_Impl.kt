/*
 * Implements FileDao over the `fil` table with Room's runtime: writes go through
 * FileInsertionAdapter and FileUpdateAdapter, deletes through a shared prepared statement, and
 * getAll maps cursor rows to AiFile by hand. Every write first checks it is not inside a
 * suspending transaction, then wraps its work in beginTransaction, setTransactionSuccessful and
 * endTransaction, so a thrown exception skips the success mark and leaves no partial change.
 * getAll reverses the adapters' encoding: JSON columns go back through the same helpers and the
 * type name through EraseMode.valueOf.
 */
package app.data.dao

import ai.folder.AiFile
import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.db.SupportSQLiteStatement
import app.enums.EraseMode
import app.imagecrop.CropData
import app.imagecrop.CropDataHelper
import app.imagecrop.FilterData
import app.imagecrop.FilterDataHelper
import app.imagecrop.OcrResult
import zalrorio.scan.pdf.scanner.free.data.db.AppDatabase_Impl
import statements.DaoSharedStatement

class FileDao_Impl(
    __db: AppDatabase_Impl) : FileDao {
    val __converters: DocumentView = DocumentView()

    /**
     * Database the adapters and statements are bound to; every transaction here runs on it.
     */
    val __db: AppDatabase_Impl

    /**
     * Insert adapter built with this dao; insert and insertAll share its cached statement.
     */
    val __insertionAdapterOfAiFile: FileInsertionAdapter

    val __updateAdapterOfAiFile: FileUpdateAdapter

    /**
     * Reusable delete statement; deleteById must release each acquired copy so the cached one can
     * be handed out again.
     */
    val __preparedStmtOfDeleteById: SharedSQLiteStatement
    init {
        this.__db = __db
        this.__insertionAdapterOfAiFile = FileInsertionAdapter(this, __db)
        this.__updateAdapterOfAiFile = FileUpdateAdapter(this, __db)
        // statement index 2 deletes a row of `fil` by id
        this.__preparedStmtOfDeleteById = DaoSharedStatement(__db, 2)
    }

    /**
     * Inserts all rows in one transaction and returns their ids in list order; if any insert
     * throws, none of them stays. An empty list gives an empty result.
     */
    override fun insertAll(list: ArrayList<AiFile>): ArrayList<Long> {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            // Ids come back as a List and are copied into a new ArrayList to match the interface's
            // return type.
            val _result: ArrayList<Long> = ArrayList(__insertionAdapterOfAiFile.insertAndReturnIdsList(list))
            __db.setTransactionSuccessful()
            return _result
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Updates the row matching aiFile.id through the adapter; a missing row changes nothing and
     * raises no error.
     */
    override fun update(aiFile: AiFile) {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            __updateAdapterOfAiFile.handle(aiFile)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * All rows are updated in one transaction, so a failure part way leaves every row as it was.
     */
    override fun updateAll(list: List<AiFile>) {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            __updateAdapterOfAiFile.handleMultiple(list)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Returns the rowid SQLite reports for the insert, which for a new row with id 0 is the
     * generated key.
     */
    override fun insert(aiFile: AiFile): Long {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            val _result: Long = __insertionAdapterOfAiFile.insertAndReturnId(aiFile)
            __db.setTransactionSuccessful()
            return _result
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Reads every row newest first by createTime and builds one AiFile per row; the result is
     * empty when the table is. It runs outside any transaction and closes the cursor and releases
     * the query in finally.
     */
    override fun getAll(): ArrayList<AiFile> {
        val _sql: String = "SELECT * FROM fil ORDER BY createTime DESC"
        // No arguments are bound, so the pooled query is acquired with zero parameters.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = __db.query(_statement)
        try {
            // Column indexes are looked up once by name before the loop, so the mapping does not
            // depend on column order; a missing column makes getColumnIndexOrThrow throw
            // IllegalArgumentException.
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfDir: Int = getColumnIndexOrThrow(_cursor, "dirPath")
            val _cursorIndexOfFileName: Int = getColumnIndexOrThrow(_cursor, "fileName")
            val _cursorIndexOfDisplayName: Int = getColumnIndexOrThrow(_cursor, "displayName")
            val _cursorIndexOfCreateTime: Int = getColumnIndexOrThrow(_cursor, "createTime")
            val _cursorIndexOfLastEditTime: Int = getColumnIndexOrThrow(_cursor, "lastEditTime")
            val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "pageOrder")
            val _cursorIndexOfNote: Int = getColumnIndexOrThrow(_cursor, "note")
            val _cursorIndexOfCropData: Int = getColumnIndexOrThrow(_cursor, "cropData")
            val _cursorIndexOfFilterData: Int = getColumnIndexOrThrow(_cursor, "filterData")
            val _cursorIndexOfOcrResult: Int = getColumnIndexOrThrow(_cursor, "ocrResult")
            val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "aiFileType")
            // The i1, i2 and i3 indexes feed exampleTag, backupInt2 and scanTag in the loop below.
            val _cursorIndexOfShared: Int = getColumnIndexOrThrow(_cursor, "i1")
            val _cursorIndexOfDraft: Int = getColumnIndexOrThrow(_cursor, "i2")
            val _cursorIndexOfBackupInt3: Int = getColumnIndexOrThrow(_cursor, "i3")
            val _cursorIndexOfBackupLong1: Int = getColumnIndexOrThrow(_cursor, "l1")
            val _cursorIndexOfBackupLong2: Int = getColumnIndexOrThrow(_cursor, "l2")
            val _cursorIndexOfBackupLong3: Int = getColumnIndexOrThrow(_cursor, "l3")
            val _cursorIndexOfRemoveFilterName: Int = getColumnIndexOrThrow(_cursor, "s1")
            val _cursorIndexOfCoverInfoJson: Int = getColumnIndexOrThrow(_cursor, "s2")
            val _cursorIndexOfBackupString4: Int = getColumnIndexOrThrow(_cursor, "s3")
            val _cursorIndexOfOtherJson: Int = getColumnIndexOrThrow(_cursor, "oj")
            // Capacity is the cursor's row count, so the list need not grow while filling.
            val _result: ArrayList<AiFile> = ArrayList<AiFile>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: AiFile = AiFile()
                _item.id = _cursor.getLong(_cursorIndexOfId)
                val _tmpDir: String?
                if (_cursor.isNull(_cursorIndexOfDir)) {
                    _tmpDir = null
                } else {
                    _tmpDir = _cursor.getString(_cursorIndexOfDir)
                }
                // A NULL dirPath becomes an empty string, while the other text columns below use
                // non-null assertions and throw NullPointerException on NULL.
                _item.dirPath = _tmpDir ?: ""
                val _tmpFileName: String?
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName)
                }
                _item.fileName = _tmpFileName!!
                val _tmpDisplayName: String?
                if (_cursor.isNull(_cursorIndexOfDisplayName)) {
                    _tmpDisplayName = null
                } else {
                    _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName)
                }
                _item.displayName = _tmpDisplayName!!
                _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime)
                _item.lastEditTime = _cursor.getLong(_cursorIndexOfLastEditTime)
                // pageOrder is read with getInt although both adapters write it with bindLong.
                _item.pageOrder = _cursor.getInt(_cursorIndexOfOrder)
                val _tmpNote: String?
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpNote = null
                } else {
                    _tmpNote = _cursor.getString(_cursorIndexOfNote)
                }
                _item.note = _tmpNote!!
                val _tmp: String?
                if (_cursor.isNull(_cursorIndexOfCropData)) {
                    _tmp = null
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfCropData)
                }
                // Crop, filter and OCR JSON are parsed back by the same helpers that wrote them,
                // so a format change must update both sides.
                _item.cropData = CropDataHelper.fromJson(_tmp!!)
                val _tmp_1: String?
                if (_cursor.isNull(_cursorIndexOfFilterData)) {
                    _tmp_1 = null
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfFilterData)
                }
                _item.filterData = FilterDataHelper.fromJson(_tmp_1!!)
                val _tmp_2: String?
                if (_cursor.isNull(_cursorIndexOfOcrResult)) {
                    _tmp_2 = null
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfOcrResult)
                }
                _item.ocrResult = OcrResult.OcrResultJson.parse(_tmp_2!!)
                val _tmp_3: String?
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmp_3 = null
                } else {
                    _tmp_3 = _cursor.getString(_cursorIndexOfType)
                }
                // an empty or unknown stored type falls back to DOC
                val _tmpType: EraseMode
                // Example: a stored empty string gives DOC without calling valueOf; a name with no
                // matching constant makes valueOf throw IllegalArgumentException, whose stack
                // trace is printed before DOC is used.
                if (_tmp_3!!.length == 0) {
                    _tmpType = EraseMode.DOC
                } else {
                    _tmpType = try {
                        EraseMode.valueOf(_tmp_3)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        EraseMode.DOC
                    }
                }
                _item.aiFileType = _tmpType
                _item.exampleTag = _cursor.getInt(_cursorIndexOfShared)
                _item.backupInt2 = _cursor.getInt(_cursorIndexOfDraft)
                _item.scanTag = _cursor.getInt(_cursorIndexOfBackupInt3)
                _item.backupLong1 = _cursor.getLong(_cursorIndexOfBackupLong1)
                _item.backupLong2 = _cursor.getLong(_cursorIndexOfBackupLong2)
                _item.backupLong3 = _cursor.getLong(_cursorIndexOfBackupLong3)
                val _tmpRemoveFilterName: String?
                if (_cursor.isNull(_cursorIndexOfRemoveFilterName)) {
                    _tmpRemoveFilterName = null
                } else {
                    _tmpRemoveFilterName = _cursor.getString(_cursorIndexOfRemoveFilterName)
                }
                _item.removeFilterName = _tmpRemoveFilterName!!
                val _tmpCoverInfoJson: String?
                if (_cursor.isNull(_cursorIndexOfCoverInfoJson)) {
                    _tmpCoverInfoJson = null
                } else {
                    _tmpCoverInfoJson = _cursor.getString(_cursorIndexOfCoverInfoJson)
                }
                _item.coverInfoJson = _tmpCoverInfoJson!!
                val _tmpBackupString4: String?
                if (_cursor.isNull(_cursorIndexOfBackupString4)) {
                    _tmpBackupString4 = null
                } else {
                    _tmpBackupString4 = _cursor.getString(_cursorIndexOfBackupString4)
                }
                _item.backupString4 = _tmpBackupString4!!
                val _tmpOtherJson: String?
                if (_cursor.isNull(_cursorIndexOfOtherJson)) {
                    _tmpOtherJson = null
                } else {
                    _tmpOtherJson = _cursor.getString(_cursorIndexOfOtherJson)
                }
                _item.otherJson = _tmpOtherJson!!
                _result.add(_item)
            }
            return _result
        } finally {
            // The cursor is closed and the pooled query released even when mapping throws, so a
            // bad row leaks neither.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Deletes the row with the given id inside a transaction; an unknown id deletes nothing.
     */
    override fun deleteById(id: Long) {
        __db.assertNotSuspendingTransaction()
        // acquire hands out the shared compiled statement, and its single parameter is bound
        // before the transaction starts.
        val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteById.acquire()
        val _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        __db.beginTransaction()
        try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
            // release follows every acquire, here in finally, so the shared statement can be
            // reused after a failed delete.
            __preparedStmtOfDeleteById.release(_stmt)
        }
    }
}
