/*
 * Gives MediaFileDao its database access over MediaFileDatabase_Impl: rows of media_file_tb are
 * written through adapter objects built once per DAO and read through pooled RoomSQLiteQuery
 * objects whose arguments are bound by 1-based position. Each write coded here opens a
 * transaction, marks it successful only after the work returns, and ends it in a finally, so a
 * throw rolls the change back. Suspend methods move their work onto Dispatchers.IO, while the
 * blocking methods run on the caller's thread after asserting that no suspending Room transaction
 * is active. All four read methods map every column into a fresh MediaFileModel with the same
 * copied code, so a schema change must be made in each copy.
 */
package app.data.dao

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.appendPlaceholders
import androidx.sqlite.db.SupportSQLiteStatement
import files.media.MediaFileModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import zalrorio.scan.pdf.scanner.free.data.db.MediaFileDatabase_Impl
import statements.MediaFileDeleteAdapter
import statements.MediaFileUpdateAdapter
import statements.MediaFileUpdateTypeAdapter

/**
 * Each instance builds its adapters once, in property order, against the database passed in, and
 * reuses them for every call.
 */
class MediaFileDaoImpl(
    val database: MediaFileDatabase_Impl
): MediaFileDao {

    /**
     * Shared by insertSuspend and insertOrUpdateSuspend. Each of them calls it only inside a
     * transaction it has opened itself.
     */
    val insertAdapter = MediaFileInsertAdapter(database)
    /**
     * Used only by deleteAll, which hands it the whole model list in one call inside a single
     * transaction.
     */
    val deleteAdapter = MediaFileDeleteAdapter(database, 1)
    val batchInsertAdapter = MediaFileListInsertAdapter(database)

    init {
        AtomicBoolean(false)
    }

    /**
     * Supplies the statement for updateScanTime, which binds position 1 to path, 2 to lastTime, 3
     * to newPath and 4 to name. The adapter's SQL must expect its placeholders in exactly that
     * order.
     */
    val updateAdapter = MediaFileUpdateAdapter(database, 1)
    /**
     * Supplies the statement for deleteByPathAndName, which binds position 1 to the file name, 2
     * to the path and 3 to the file type.
     */
    val updateTypeAdapter = MediaFileUpdateTypeAdapter(database, 2)

    /**
     * Runs the batch insert on Dispatchers.IO in one transaction and returns the list produced by
     * insertAndReturnIdsList. If the insert throws, setTransactionSuccessful is skipped,
     * endTransaction rolls the whole batch back, and the exception reaches the caller.
     */
    override suspend fun insertSuspend(mediaFiles: ArrayList<MediaFileModel>) = withContext(Dispatchers.IO) {
        database.beginTransaction()
        try {
            val ids = insertAdapter.insertAndReturnIdsList(mediaFiles)
            // Must come after the insert and before endTransaction. endTransaction commits only
            // when this flag has been set during the transaction.
            database.setTransactionSuccessful()
            // The try block's value is the result of withContext, so the list is returned only
            // after the finally has ended and committed the transaction.
            ids
        } finally {
            database.endTransaction()
        }
    }

    /**
     * This blocking write runs on the caller's thread, so callers must keep it off the main
     * thread. All of models are deleted through deleteAdapter inside one transaction. A throw part
     * way leaves all of them in place.
     */
    override fun deleteAll(models: ArrayList<MediaFileModel>) {
        // Throws if the calling context is already inside a suspending Room transaction, before
        // any transaction is opened here.
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            deleteAdapter.handleMultiple(models)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Binds four values into updateAdapter's shared statement and executes it as a one-statement
     * transaction. A null path, newPath or name is bound as SQL NULL rather than skipped, so later
     * positions never shift. All binding happens before the transaction begins.
     */
    override fun updateScanTime(path: String?, newPath: String?, name: String?, lastTime: Long) {
        database.assertNotSuspendingTransaction()
        // acquire hands out the adapter's shared compiled statement. It must be given back with
        // release, which the finally below does on both the success and the failure path.
        val _stmt: SupportSQLiteStatement = updateAdapter.acquire()
        var _argIndex = 1
        if (path == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, path)
        }
        _argIndex = 2

        // Position 2 holds the timestamp even though newPath is the second parameter of the
        // method. The binding order follows the placeholders, not the signature.
        _stmt.bindLong(_argIndex, lastTime)

        _argIndex = 3
        if (newPath == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, newPath)
        }
        _argIndex = 4
        if (name == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, name)
        }
        database.beginTransaction()
        try {
            // The count of affected rows returned here is dropped, so a caller cannot tell whether
            // any row matched.
            _stmt.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            // Runs after endTransaction, so the statement goes back to the adapter once the
            // transaction is closed, whether the update committed or rolled back.
            updateAdapter.release(_stmt)
        }
    }

    /**
     * Binds the file name, path and type, in that order, into updateTypeAdapter's statement and
     * executes it in its own transaction. Which rows change, and how, is set by that adapter's
     * SQL, not by this method. A null name or path is bound as SQL NULL.
     */
    override fun deleteByPathAndName(
        fileType: Int,
        fileName: String?,
        path: String?
    ) {
        database.assertNotSuspendingTransaction()
        val _stmt: SupportSQLiteStatement = updateTypeAdapter.acquire()
        var _argIndex = 1
        if (fileName == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, fileName)
        }
        _argIndex = 2
        if (path == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, path)
        }
        _argIndex = 3
        // SupportSQLiteStatement has no int binder, so the type is widened to Long first.
        _stmt.bindLong(_argIndex, fileType.toLong())
        database.beginTransaction()
        try {
            _stmt.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            // The statement is handed back after the transaction ends, mirroring updateScanTime,
            // so the adapter can hand it out again.
            updateTypeAdapter.release(_stmt)
        }
    }

    /**
     * Delegates the list case to InsertOrUpdateScanTimeAction on Dispatchers.IO, passing this DAO
     * and the coroutine scope. The result is whatever that action's invoke returns, typed only as
     * Any.
     */
    override suspend fun insertOrUpdateScanTime(list: ArrayList<MediaFileModel>): Any =
        withContext(Dispatchers.IO) { InsertOrUpdateScanTimeAction(this@MediaFileDaoImpl, list).invoke(this) }

    /**
     * The single-model overload, handled by InsertOrUpdateScanTimeIfMissingAction in the same way
     * as the list case and likewise returning Any.
     */
    override suspend fun insertOrUpdateScanTime(model: MediaFileModel): Any =
        withContext(Dispatchers.IO) { InsertOrUpdateScanTimeIfMissingAction(this@MediaFileDaoImpl, model).invoke(this) }

    /**
     * Inserts one model through insertAdapter on Dispatchers.IO inside its own transaction.
     * Whether an existing row is replaced depends on the adapter's conflict handling, not on this
     * method. The try block ends with setTransactionSuccessful, so the value returned is Unit.
     */
    override suspend fun insertOrUpdateSuspend(
        mediaFileModel: MediaFileModel
    ) = withContext(Dispatchers.IO) {
        database.beginTransaction()
        try {
            insertAdapter.insert(mediaFileModel)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns every row whose file_name, file_path and file_type all equal the arguments. The
     * query has no ORDER BY, so row order is unspecified. A null fileName or path is bound as SQL
     * NULL, and because '=' is never true against NULL, such a call returns an empty list. This
     * runs on the caller's thread.
     */
    override fun getByPathAndName(
        fileType: Int,
        fileName: String?,
        path: String?
    ): ArrayList<MediaFileModel> {
        // Three placeholders: position 1 is the file name, 2 is the path and 3 is the file type.
        // The count passed to acquire below must match them.
        val _sql = "SELECT * from media_file_tb  WHERE file_name = ? AND file_path = ? AND file_type = ?"
        // Takes a query object from Room's shared pool, sized for three arguments. It returns to
        // the pool through release in the finally.
        val _statement = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex = 1
        if (fileName == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, fileName)
        }
        _argIndex = 2
        if (path == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, path)
        }
        _argIndex = 3
        _statement.bindLong(_argIndex, fileType.toLong())
        // Checked after binding but before the query runs, so misuse throws before any cursor is
        // opened.
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = database.query(_statement)
        try {
            // Column positions are looked up once by name rather than once per row.
            // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks any of
            // these columns, so renaming a column breaks every read in this class.
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfFileType: Int = getColumnIndexOrThrow(_cursor, "file_type")
            val _cursorIndexOfPages: Int = getColumnIndexOrThrow(_cursor, "pages")
            val _cursorIndexOfHorizontal: Int = getColumnIndexOrThrow(_cursor, "horizon")
            val _cursorIndexOfDark: Int = getColumnIndexOrThrow(_cursor, "dark")
            val _cursorIndexOfPageByPage: Int = getColumnIndexOrThrow(_cursor, "pbp")
            val _cursorIndexOfLastViewPage: Int = getColumnIndexOrThrow(_cursor, "last_view_page")
            val _cursorIndexOfModifiedTimestamp: Int = getColumnIndexOrThrow(_cursor, "modified_time")
            val _cursorIndexOfCreateTimestamp: Int = getColumnIndexOrThrow(_cursor, "create_time")
            val _cursorIndexOfFileName: Int = getColumnIndexOrThrow(_cursor, "file_name")
            val _cursorIndexOfFilePath: Int = getColumnIndexOrThrow(_cursor, "file_path")
            val _cursorIndexOfFileLength: Int = getColumnIndexOrThrow(_cursor, "file_length")
            val _cursorIndexOfPwdStatus: Int = getColumnIndexOrThrow(_cursor, "pwd_status")
            val _cursorIndexOfPassword: Int = getColumnIndexOrThrow(_cursor, "pwd")
            val _cursorIndexOfCollected: Int = getColumnIndexOrThrow(_cursor, "collected")
            val _cursorIndexOfCollectedTimestamp: Int = getColumnIndexOrThrow(_cursor, "collected_time")
            val _cursorIndexOfPin: Int = getColumnIndexOrThrow(_cursor, "pin")
            val _cursorIndexOfPinnedTimestamp: Int = getColumnIndexOrThrow(_cursor, "pin_time")
            val _cursorIndexOfShared: Int = getColumnIndexOrThrow(_cursor, "shared")
            val _cursorIndexOfSharedTimestamp: Int = getColumnIndexOrThrow(_cursor, "shared_time")
            val _cursorIndexOfOpened: Int = getColumnIndexOrThrow(_cursor, "opened")
            val _cursorIndexOfOpenedTimestamp: Int = getColumnIndexOrThrow(_cursor, "opened_time")
            val _cursorIndexOfEdited: Int = getColumnIndexOrThrow(_cursor, "edited")
            val _cursorIndexOfEditedTimestamp: Int = getColumnIndexOrThrow(_cursor, "edited_time")
            val _cursorIndexOfLastScanTimestamp: Int = getColumnIndexOrThrow(_cursor, "last_scan_time")
            val _cursorIndexOfBackupInt1: Int = getColumnIndexOrThrow(_cursor, "i1")
            val _cursorIndexOfBackupInt2: Int = getColumnIndexOrThrow(_cursor, "i2")
            val _cursorIndexOfBackupInt3: Int = getColumnIndexOrThrow(_cursor, "i3")
            val _cursorIndexOfBackupLong1: Int = getColumnIndexOrThrow(_cursor, "l1")
            val _cursorIndexOfBackupLong2: Int = getColumnIndexOrThrow(_cursor, "l2")
            val _cursorIndexOfBackupLong3: Int = getColumnIndexOrThrow(_cursor, "l3")
            val _cursorIndexOfBackupString1: Int = getColumnIndexOrThrow(_cursor, "s1")
            val _cursorIndexOfBackupString2: Int = getColumnIndexOrThrow(_cursor, "s2")
            val _cursorIndexOfBackupString3: Int = getColumnIndexOrThrow(_cursor, "s3")
            val _cursorIndexOfOtherJson: Int = getColumnIndexOrThrow(_cursor, "oj")
            // Presized to the cursor's row count, so the list does not resize as rows are
            // appended.
            val _result: ArrayList<MediaFileModel> = ArrayList<MediaFileModel>(_cursor.getCount())
            // The cursor starts before the first row. An empty result skips the loop and returns
            // an empty list.
            while (_cursor.moveToNext()) {
                // A fresh model is made for each row and filled only from the current row, so
                // models never share state.
                val _item: MediaFileModel = MediaFileModel()
                _item.id = _cursor.getLong(_cursorIndexOfId)
                _item.fileType = _cursor.getInt(_cursorIndexOfFileType)
                _item.pages = _cursor.getInt(_cursorIndexOfPages)
                _item.horizontal = _cursor.getInt(_cursorIndexOfHorizontal)
                _item.dark = _cursor.getInt(_cursorIndexOfDark)
                _item.pageByPage = _cursor.getInt(_cursorIndexOfPageByPage)
                _item.lastViewPage = _cursor.getInt(_cursorIndexOfLastViewPage)
                _item.modifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp)
                _item.createTimestamp = _cursor.getLong(_cursorIndexOfCreateTimestamp)
                // file_name, file_path and pwd are null-checked and then forced non-null with
                // '!!'. A row holding NULL in any of them throws NullPointerException, and the
                // finally still closes the cursor and releases the query.
                val _tmpFileName: String?
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName)
                }
                _item.fileName = _tmpFileName!!
                val _tmpFilePath: String?
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath)
                }
                _item.filePath = _tmpFilePath!!
                _item.fileLength = _cursor.getLong(_cursorIndexOfFileLength)
                _item.pwdStatus = _cursor.getInt(_cursorIndexOfPwdStatus)
                val _tmpPassword: String?
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                    _tmpPassword = null
                } else {
                    _tmpPassword = _cursor.getString(_cursorIndexOfPassword)
                }
                _item.pwd = _tmpPassword!!
                _item.collected = _cursor.getInt(_cursorIndexOfCollected)
                _item.collectedTimestamp = _cursor.getLong(_cursorIndexOfCollectedTimestamp)
                _item.pin = _cursor.getInt(_cursorIndexOfPin)
                _item.pinnedTimestamp = _cursor.getLong(_cursorIndexOfPinnedTimestamp)
                _item.shared = _cursor.getInt(_cursorIndexOfShared)
                _item.sharedTimestamp = _cursor.getLong(_cursorIndexOfSharedTimestamp)
                _item.opened = _cursor.getInt(_cursorIndexOfOpened)
                _item.openedTimestamp = _cursor.getLong(_cursorIndexOfOpenedTimestamp)
                _item.edited = _cursor.getInt(_cursorIndexOfEdited)
                _item.editedTimestamp = _cursor.getLong(_cursorIndexOfEditedTimestamp)
                _item.lastScanTimestamp = _cursor.getLong(_cursorIndexOfLastScanTimestamp)
                _item.backupInt1 = _cursor.getInt(_cursorIndexOfBackupInt1)
                _item.backupInt2 = _cursor.getInt(_cursorIndexOfBackupInt2)
                _item.backupInt3 = _cursor.getInt(_cursorIndexOfBackupInt3)
                _item.backupLong1 = _cursor.getLong(_cursorIndexOfBackupLong1)
                _item.backupLong2 = _cursor.getLong(_cursorIndexOfBackupLong2)
                _item.backupLong3 = _cursor.getLong(_cursorIndexOfBackupLong3)
                // The backup string columns and oj are copied straight from getString, without the
                // '!!' step used for the name, path and password above.
                _item.backupString1 = _cursor.getString(_cursorIndexOfBackupString1)
                _item.backupString2 = _cursor.getString(_cursorIndexOfBackupString2)
                _item.backupString3 = _cursor.getString(_cursorIndexOfBackupString3)
                _item.otherJson = _cursor.getString(_cursorIndexOfOtherJson)
                _result.add(_item)
            }
            // The list is fully built before the finally runs, so the cursor is closed only after
            // every row has been copied into a model.
            return _result
        } finally {
            // The cursor is closed before the pooled query is released, so the query is not reused
            // while a cursor still reads from it.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Uses the same mapping as getByPathAndName but matches only file_path and file_type, so it
     * returns every stored entry under that path for the given type. path is non-null here and is
     * bound directly, with no NULL branch.
     */
    override fun getByPath(fileType: Int, path: String): ArrayList<MediaFileModel> {
        val _sql = "SELECT * from media_file_tb  WHERE file_path = ? AND file_type = ?"
        // Two placeholders, so the query is acquired with a count of 2: position 1 is the path,
        // position 2 is the type.
        val _statement = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex = 1
        _statement.bindString(_argIndex, path)
        _argIndex = 2
        _statement.bindLong(_argIndex, fileType.toLong())
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = database.query(_statement)
        try {
            // This is a second copy of the column lookup and row mapping. Keep it in step with the
            // other three reads whenever the table changes.
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfFileType: Int = getColumnIndexOrThrow(_cursor, "file_type")
            val _cursorIndexOfPages: Int = getColumnIndexOrThrow(_cursor, "pages")
            val _cursorIndexOfHorizontal: Int = getColumnIndexOrThrow(_cursor, "horizon")
            val _cursorIndexOfDark: Int = getColumnIndexOrThrow(_cursor, "dark")
            val _cursorIndexOfPageByPage: Int = getColumnIndexOrThrow(_cursor, "pbp")
            val _cursorIndexOfLastViewPage: Int = getColumnIndexOrThrow(_cursor, "last_view_page")
            val _cursorIndexOfModifiedTimestamp: Int = getColumnIndexOrThrow(_cursor, "modified_time")
            val _cursorIndexOfCreateTimestamp: Int = getColumnIndexOrThrow(_cursor, "create_time")
            val _cursorIndexOfFileName: Int = getColumnIndexOrThrow(_cursor, "file_name")
            val _cursorIndexOfFilePath: Int = getColumnIndexOrThrow(_cursor, "file_path")
            val _cursorIndexOfFileLength: Int = getColumnIndexOrThrow(_cursor, "file_length")
            val _cursorIndexOfPwdStatus: Int = getColumnIndexOrThrow(_cursor, "pwd_status")
            val _cursorIndexOfPassword: Int = getColumnIndexOrThrow(_cursor, "pwd")
            val _cursorIndexOfCollected: Int = getColumnIndexOrThrow(_cursor, "collected")
            val _cursorIndexOfCollectedTimestamp: Int = getColumnIndexOrThrow(_cursor, "collected_time")
            val _cursorIndexOfPin: Int = getColumnIndexOrThrow(_cursor, "pin")
            val _cursorIndexOfPinnedTimestamp: Int = getColumnIndexOrThrow(_cursor, "pin_time")
            val _cursorIndexOfShared: Int = getColumnIndexOrThrow(_cursor, "shared")
            val _cursorIndexOfSharedTimestamp: Int = getColumnIndexOrThrow(_cursor, "shared_time")
            val _cursorIndexOfOpened: Int = getColumnIndexOrThrow(_cursor, "opened")
            val _cursorIndexOfOpenedTimestamp: Int = getColumnIndexOrThrow(_cursor, "opened_time")
            val _cursorIndexOfEdited: Int = getColumnIndexOrThrow(_cursor, "edited")
            val _cursorIndexOfEditedTimestamp: Int = getColumnIndexOrThrow(_cursor, "edited_time")
            val _cursorIndexOfLastScanTimestamp: Int = getColumnIndexOrThrow(_cursor, "last_scan_time")
            val _cursorIndexOfBackupInt1: Int = getColumnIndexOrThrow(_cursor, "i1")
            val _cursorIndexOfBackupInt2: Int = getColumnIndexOrThrow(_cursor, "i2")
            val _cursorIndexOfBackupInt3: Int = getColumnIndexOrThrow(_cursor, "i3")
            val _cursorIndexOfBackupLong1: Int = getColumnIndexOrThrow(_cursor, "l1")
            val _cursorIndexOfBackupLong2: Int = getColumnIndexOrThrow(_cursor, "l2")
            val _cursorIndexOfBackupLong3: Int = getColumnIndexOrThrow(_cursor, "l3")
            val _cursorIndexOfBackupString1: Int = getColumnIndexOrThrow(_cursor, "s1")
            val _cursorIndexOfBackupString2: Int = getColumnIndexOrThrow(_cursor, "s2")
            val _cursorIndexOfBackupString3: Int = getColumnIndexOrThrow(_cursor, "s3")
            val _cursorIndexOfOtherJson: Int = getColumnIndexOrThrow(_cursor, "oj")
            val _result: ArrayList<MediaFileModel> = ArrayList<MediaFileModel>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: MediaFileModel = MediaFileModel()
                _item.id = _cursor.getLong(_cursorIndexOfId)
                _item.fileType = _cursor.getInt(_cursorIndexOfFileType)
                _item.pages = _cursor.getInt(_cursorIndexOfPages)
                _item.horizontal = _cursor.getInt(_cursorIndexOfHorizontal)
                _item.dark = _cursor.getInt(_cursorIndexOfDark)
                _item.pageByPage = _cursor.getInt(_cursorIndexOfPageByPage)
                _item.lastViewPage = _cursor.getInt(_cursorIndexOfLastViewPage)
                _item.modifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp)
                _item.createTimestamp = _cursor.getLong(_cursorIndexOfCreateTimestamp)
                val _tmpFileName: String?
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName)
                }
                // Same '!!' rule as above: a NULL file_name, file_path or pwd aborts the whole
                // read with NullPointerException.
                _item.fileName = _tmpFileName!!
                val _tmpFilePath: String?
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath)
                }
                _item.filePath = _tmpFilePath!!
                _item.fileLength = _cursor.getLong(_cursorIndexOfFileLength)
                _item.pwdStatus = _cursor.getInt(_cursorIndexOfPwdStatus)
                val _tmpPassword: String?
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                    _tmpPassword = null
                } else {
                    _tmpPassword = _cursor.getString(_cursorIndexOfPassword)
                }
                _item.pwd = _tmpPassword!!
                _item.collected = _cursor.getInt(_cursorIndexOfCollected)
                _item.collectedTimestamp = _cursor.getLong(_cursorIndexOfCollectedTimestamp)
                _item.pin = _cursor.getInt(_cursorIndexOfPin)
                _item.pinnedTimestamp = _cursor.getLong(_cursorIndexOfPinnedTimestamp)
                _item.shared = _cursor.getInt(_cursorIndexOfShared)
                _item.sharedTimestamp = _cursor.getLong(_cursorIndexOfSharedTimestamp)
                _item.opened = _cursor.getInt(_cursorIndexOfOpened)
                _item.openedTimestamp = _cursor.getLong(_cursorIndexOfOpenedTimestamp)
                _item.edited = _cursor.getInt(_cursorIndexOfEdited)
                _item.editedTimestamp = _cursor.getLong(_cursorIndexOfEditedTimestamp)
                _item.lastScanTimestamp = _cursor.getLong(_cursorIndexOfLastScanTimestamp)
                _item.backupInt1 = _cursor.getInt(_cursorIndexOfBackupInt1)
                _item.backupInt2 = _cursor.getInt(_cursorIndexOfBackupInt2)
                _item.backupInt3 = _cursor.getInt(_cursorIndexOfBackupInt3)
                _item.backupLong1 = _cursor.getLong(_cursorIndexOfBackupLong1)
                _item.backupLong2 = _cursor.getLong(_cursorIndexOfBackupLong2)
                _item.backupLong3 = _cursor.getLong(_cursorIndexOfBackupLong3)
                _item.backupString1 = _cursor.getString(_cursorIndexOfBackupString1)
                _item.backupString2 = _cursor.getString(_cursorIndexOfBackupString2)
                _item.backupString3 = _cursor.getString(_cursorIndexOfBackupString3)
                _item.otherJson = _cursor.getString(_cursorIndexOfOtherJson)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns all rows whose file_type is one of fileTypeList, sorted by the key selected with
     * orderType and orderMode. No id column is matched. Like the other reads, it blocks the
     * caller's thread.
     */
    override fun queryByIds(
        orderType: Int,
        orderMode: Int,
        fileTypeList: List<Int?>
    ): ArrayList<MediaFileModel> {
        // The SQL is built at run time because the IN list needs one placeholder for each element
        // of fileTypeList, so its length changes from call to call.
        val _stringBuilder: java.lang.StringBuilder = StringBuilder()
        _stringBuilder.append("SELECT * FROM media_file_tb  WHERE file_type in (")
        val _inputSize: Int = fileTypeList.size
        // Writes one '?' per element, separated by commas. For three types it writes '?,?,?'.
        appendPlaceholders(_stringBuilder, _inputSize)
        // Each of the six CASE expressions yields its column only when both bound values match its
        // pair, and NULL otherwise. One expression sorts the rows and the rest tie. orderType 0, 1
        // and 2 select modified_time, create_time and file_name, and orderMode 0 and 1 select
        // ascending and descending. For example, type 1 with mode 1 sorts by the largest
        // create_time first. With values outside these ranges, every CASE is NULL and row order is
        // unspecified.
        _stringBuilder.append(")  ORDER BY CASE WHEN ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 0 AND ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 0 THEN modified_time END ASC,CASE WHEN ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 0 AND ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 1 THEN modified_time END DESC,CASE WHEN ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 1 AND ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 0 THEN create_time END ASC,CASE WHEN ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 1 AND ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 1 THEN create_time END DESC,CASE WHEN ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 2 AND ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 0 THEN file_name END ASC,CASE WHEN ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 2 AND ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 1 THEN file_name END DESC")
        val _sql: String = _stringBuilder.toString()
        // Adds one argument per list element plus twelve for the six CASE pairs. With three types
        // the total is 15: the types take positions 1 to 3 and the order pairs take 4 to 15.
        var _argCount: Int = _inputSize + 12
        // The pooled query must be acquired with the full argument count, or binding past it
        // fails.
        val _statement = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex = 1
        // A null element is bound as SQL NULL. The IN test never matches a NULL, so that element
        // selects no rows.
        for (_item in fileTypeList) {
            if (_item == null) {
                _statement.bindNull(_argIndex)
            } else {
                _statement.bindLong(_argIndex, _item.toLong())
            }
            _argIndex++
        }
        // Each CASE clause takes the order type first, then the order mode.
        _argIndex = 1 + _inputSize
        // orderType and orderMode are bound six times, once per CASE pair, because each '?' is a
        // separate positional parameter even when it carries the same value.
        _statement.bindLong(_argIndex, orderType.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderMode.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderType.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderMode.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderType.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderMode.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderType.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderMode.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderType.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderMode.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderType.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderMode.toLong())
        // The same assertion as in the other blocking reads, made after all twelve order values
        // are bound.
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = database.query(_statement)
        try {
            // This is the third copy of the column lookup. It must list the same columns as the
            // other reads.
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfFileType: Int = getColumnIndexOrThrow(_cursor, "file_type")
            val _cursorIndexOfPages: Int = getColumnIndexOrThrow(_cursor, "pages")
            val _cursorIndexOfHorizontal: Int = getColumnIndexOrThrow(_cursor, "horizon")
            val _cursorIndexOfDark: Int = getColumnIndexOrThrow(_cursor, "dark")
            val _cursorIndexOfPageByPage: Int = getColumnIndexOrThrow(_cursor, "pbp")
            val _cursorIndexOfLastViewPage: Int = getColumnIndexOrThrow(_cursor, "last_view_page")
            val _cursorIndexOfModifiedTimestamp: Int = getColumnIndexOrThrow(_cursor, "modified_time")
            val _cursorIndexOfCreateTimestamp: Int = getColumnIndexOrThrow(_cursor, "create_time")
            val _cursorIndexOfFileName: Int = getColumnIndexOrThrow(_cursor, "file_name")
            val _cursorIndexOfFilePath: Int = getColumnIndexOrThrow(_cursor, "file_path")
            val _cursorIndexOfFileLength: Int = getColumnIndexOrThrow(_cursor, "file_length")
            val _cursorIndexOfPwdStatus: Int = getColumnIndexOrThrow(_cursor, "pwd_status")
            val _cursorIndexOfPassword: Int = getColumnIndexOrThrow(_cursor, "pwd")
            val _cursorIndexOfCollected: Int = getColumnIndexOrThrow(_cursor, "collected")
            val _cursorIndexOfCollectedTimestamp: Int = getColumnIndexOrThrow(_cursor, "collected_time")
            val _cursorIndexOfPin: Int = getColumnIndexOrThrow(_cursor, "pin")
            val _cursorIndexOfPinnedTimestamp: Int = getColumnIndexOrThrow(_cursor, "pin_time")
            val _cursorIndexOfShared: Int = getColumnIndexOrThrow(_cursor, "shared")
            val _cursorIndexOfSharedTimestamp: Int = getColumnIndexOrThrow(_cursor, "shared_time")
            val _cursorIndexOfOpened: Int = getColumnIndexOrThrow(_cursor, "opened")
            val _cursorIndexOfOpenedTimestamp: Int = getColumnIndexOrThrow(_cursor, "opened_time")
            val _cursorIndexOfEdited: Int = getColumnIndexOrThrow(_cursor, "edited")
            val _cursorIndexOfEditedTimestamp: Int = getColumnIndexOrThrow(_cursor, "edited_time")
            val _cursorIndexOfLastScanTimestamp: Int = getColumnIndexOrThrow(_cursor, "last_scan_time")
            val _cursorIndexOfBackupInt1: Int = getColumnIndexOrThrow(_cursor, "i1")
            val _cursorIndexOfBackupInt2: Int = getColumnIndexOrThrow(_cursor, "i2")
            val _cursorIndexOfBackupInt3: Int = getColumnIndexOrThrow(_cursor, "i3")
            val _cursorIndexOfBackupLong1: Int = getColumnIndexOrThrow(_cursor, "l1")
            val _cursorIndexOfBackupLong2: Int = getColumnIndexOrThrow(_cursor, "l2")
            val _cursorIndexOfBackupLong3: Int = getColumnIndexOrThrow(_cursor, "l3")
            val _cursorIndexOfBackupString1: Int = getColumnIndexOrThrow(_cursor, "s1")
            val _cursorIndexOfBackupString2: Int = getColumnIndexOrThrow(_cursor, "s2")
            val _cursorIndexOfBackupString3: Int = getColumnIndexOrThrow(_cursor, "s3")
            val _cursorIndexOfOtherJson: Int = getColumnIndexOrThrow(_cursor, "oj")
            val _result: ArrayList<MediaFileModel> = ArrayList<MediaFileModel>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item_1: MediaFileModel = MediaFileModel()
                _item_1.id = _cursor.getLong(_cursorIndexOfId)
                _item_1.fileType = _cursor.getInt(_cursorIndexOfFileType)
                _item_1.pages = _cursor.getInt(_cursorIndexOfPages)
                _item_1.horizontal = _cursor.getInt(_cursorIndexOfHorizontal)
                _item_1.dark = _cursor.getInt(_cursorIndexOfDark)
                _item_1.pageByPage = _cursor.getInt(_cursorIndexOfPageByPage)
                _item_1.lastViewPage = _cursor.getInt(_cursorIndexOfLastViewPage)
                _item_1.modifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp)
                _item_1.createTimestamp = _cursor.getLong(_cursorIndexOfCreateTimestamp)
                val _tmpFileName: String?
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName)
                }
                // A NULL file_name, file_path or pwd throws here as well, ending the read partway.
                _item_1.fileName = _tmpFileName!!
                val _tmpFilePath: String?
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath)
                }
                _item_1.filePath = _tmpFilePath!!
                _item_1.fileLength = _cursor.getLong(_cursorIndexOfFileLength)
                _item_1.pwdStatus = _cursor.getInt(_cursorIndexOfPwdStatus)
                val _tmpPassword: String?
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                    _tmpPassword = null
                } else {
                    _tmpPassword = _cursor.getString(_cursorIndexOfPassword)
                }
                _item_1.pwd = _tmpPassword!!
                _item_1.collected = _cursor.getInt(_cursorIndexOfCollected)
                _item_1.collectedTimestamp = _cursor.getLong(_cursorIndexOfCollectedTimestamp)
                _item_1.pin = _cursor.getInt(_cursorIndexOfPin)
                _item_1.pinnedTimestamp = _cursor.getLong(_cursorIndexOfPinnedTimestamp)
                _item_1.shared = _cursor.getInt(_cursorIndexOfShared)
                _item_1.sharedTimestamp = _cursor.getLong(_cursorIndexOfSharedTimestamp)
                _item_1.opened = _cursor.getInt(_cursorIndexOfOpened)
                _item_1.openedTimestamp = _cursor.getLong(_cursorIndexOfOpenedTimestamp)
                _item_1.edited = _cursor.getInt(_cursorIndexOfEdited)
                _item_1.editedTimestamp = _cursor.getLong(_cursorIndexOfEditedTimestamp)
                _item_1.lastScanTimestamp = _cursor.getLong(_cursorIndexOfLastScanTimestamp)
                _item_1.backupInt1 = _cursor.getInt(_cursorIndexOfBackupInt1)
                _item_1.backupInt2 = _cursor.getInt(_cursorIndexOfBackupInt2)
                _item_1.backupInt3 = _cursor.getInt(_cursorIndexOfBackupInt3)
                _item_1.backupLong1 = _cursor.getLong(_cursorIndexOfBackupLong1)
                _item_1.backupLong2 = _cursor.getLong(_cursorIndexOfBackupLong2)
                _item_1.backupLong3 = _cursor.getLong(_cursorIndexOfBackupLong3)
                _item_1.backupString1 = _cursor.getString(_cursorIndexOfBackupString1)
                _item_1.backupString2 = _cursor.getString(_cursorIndexOfBackupString2)
                _item_1.backupString3 = _cursor.getString(_cursorIndexOfBackupString3)
                _item_1.otherJson = _cursor.getString(_cursorIndexOfOtherJson)
                _result.add(_item_1)
            }
            // Rows come back in the order produced by the CASE keys above, or unspecified when no
            // key applies.
            return _result
        } finally {
            // Cleanup order matches the other reads: cursor first, then the pooled query.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Works like queryByIds but keeps only rows whose file_path begins with query, because '%' is
     * appended to it inside the SQL. SQLite's LIKE ignores case for ASCII letters by default, and
     * any '%' or '_' inside query acts as a wildcard rather than a literal character.
     */
    override fun queryByFilter(
        orderType: Int,
        orderMode: Int,
        query: String,
        fileTypeList: List<Int?>
    ): ArrayList<MediaFileModel> {
        val _stringBuilder: java.lang.StringBuilder = StringBuilder()
        _stringBuilder.append("SELECT * FROM media_file_tb WHERE file_type in (")
        val _inputSize: Int = fileTypeList.size
        appendPlaceholders(_stringBuilder, _inputSize)
        // The prefix placeholder sits between the IN list and the ORDER BY. It takes position n+1
        // and shifts every order argument up by one compared with queryByIds.
        _stringBuilder.append(") AND file_path LIKE ")
        _stringBuilder.append("?")
        // The concatenation happens in SQL, so the bound value is the bare prefix, without its own
        // '%'.
        _stringBuilder.append(" || '%' ORDER BY CASE WHEN ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 0 AND ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 0 THEN modified_time END ASC,CASE WHEN ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 0 AND ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 1 THEN modified_time END DESC,CASE WHEN ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 1 AND ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 0 THEN create_time END ASC,CASE WHEN ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 1 AND ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 1 THEN create_time END DESC,CASE WHEN ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 2 AND ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 0 THEN file_name END ASC,CASE WHEN ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 2 AND ")
        _stringBuilder.append("?")
        _stringBuilder.append(" = 1 THEN file_name END DESC")
        val _sql: String = _stringBuilder.toString()
        // The extra thirteen are one for the path prefix plus twelve for the CASE pairs. For two
        // types, the types use positions 1 and 2, the query uses 3 and the order pairs use 4 to
        // 15.
        var _argCount: Int = _inputSize + 13
        val _statement = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex = 1
        // Null elements are bound as NULL, as in queryByIds, and so select no rows.
        for (_item in fileTypeList) {
            if (_item == null) {
                _statement.bindNull(_argIndex)
            } else {
                _statement.bindLong(_argIndex, _item.toLong())
            }
            _argIndex++
        }
        // This resets the index to the first position after the type list. That equals the value
        // the loop already left, so the step only makes the position explicit.
        _argIndex = 1 + _inputSize
        // An empty query leaves only '%', so every non-NULL path matches and only the type filter
        // and sort apply.
        _statement.bindString(_argIndex, query)
        // Each CASE clause takes the order type first, then the order mode.
        _argIndex++
        _statement.bindLong(_argIndex, orderType.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderMode.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderType.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderMode.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderType.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderMode.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderType.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderMode.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderType.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderMode.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderType.toLong())
        _argIndex++
        _statement.bindLong(_argIndex, orderMode.toLong())
        // Checked only after all thirteen extra arguments are bound, as in the other reads.
        database.assertNotSuspendingTransaction()
        val _cursor: Cursor = database.query(_statement)
        try {
            // This is the fourth copy of the column lookup and mapping. It must stay identical to
            // the three above.
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfFileType: Int = getColumnIndexOrThrow(_cursor, "file_type")
            val _cursorIndexOfPages: Int = getColumnIndexOrThrow(_cursor, "pages")
            val _cursorIndexOfHorizontal: Int = getColumnIndexOrThrow(_cursor, "horizon")
            val _cursorIndexOfDark: Int = getColumnIndexOrThrow(_cursor, "dark")
            val _cursorIndexOfPageByPage: Int = getColumnIndexOrThrow(_cursor, "pbp")
            val _cursorIndexOfLastViewPage: Int = getColumnIndexOrThrow(_cursor, "last_view_page")
            val _cursorIndexOfModifiedTimestamp: Int = getColumnIndexOrThrow(_cursor, "modified_time")
            val _cursorIndexOfCreateTimestamp: Int = getColumnIndexOrThrow(_cursor, "create_time")
            val _cursorIndexOfFileName: Int = getColumnIndexOrThrow(_cursor, "file_name")
            val _cursorIndexOfFilePath: Int = getColumnIndexOrThrow(_cursor, "file_path")
            val _cursorIndexOfFileLength: Int = getColumnIndexOrThrow(_cursor, "file_length")
            val _cursorIndexOfPwdStatus: Int = getColumnIndexOrThrow(_cursor, "pwd_status")
            val _cursorIndexOfPassword: Int = getColumnIndexOrThrow(_cursor, "pwd")
            val _cursorIndexOfCollected: Int = getColumnIndexOrThrow(_cursor, "collected")
            val _cursorIndexOfCollectedTimestamp: Int = getColumnIndexOrThrow(_cursor, "collected_time")
            val _cursorIndexOfPin: Int = getColumnIndexOrThrow(_cursor, "pin")
            val _cursorIndexOfPinnedTimestamp: Int = getColumnIndexOrThrow(_cursor, "pin_time")
            val _cursorIndexOfShared: Int = getColumnIndexOrThrow(_cursor, "shared")
            val _cursorIndexOfSharedTimestamp: Int = getColumnIndexOrThrow(_cursor, "shared_time")
            val _cursorIndexOfOpened: Int = getColumnIndexOrThrow(_cursor, "opened")
            val _cursorIndexOfOpenedTimestamp: Int = getColumnIndexOrThrow(_cursor, "opened_time")
            val _cursorIndexOfEdited: Int = getColumnIndexOrThrow(_cursor, "edited")
            val _cursorIndexOfEditedTimestamp: Int = getColumnIndexOrThrow(_cursor, "edited_time")
            val _cursorIndexOfLastScanTimestamp: Int = getColumnIndexOrThrow(_cursor, "last_scan_time")
            val _cursorIndexOfBackupInt1: Int = getColumnIndexOrThrow(_cursor, "i1")
            val _cursorIndexOfBackupInt2: Int = getColumnIndexOrThrow(_cursor, "i2")
            val _cursorIndexOfBackupInt3: Int = getColumnIndexOrThrow(_cursor, "i3")
            val _cursorIndexOfBackupLong1: Int = getColumnIndexOrThrow(_cursor, "l1")
            val _cursorIndexOfBackupLong2: Int = getColumnIndexOrThrow(_cursor, "l2")
            val _cursorIndexOfBackupLong3: Int = getColumnIndexOrThrow(_cursor, "l3")
            val _cursorIndexOfBackupString1: Int = getColumnIndexOrThrow(_cursor, "s1")
            val _cursorIndexOfBackupString2: Int = getColumnIndexOrThrow(_cursor, "s2")
            val _cursorIndexOfBackupString3: Int = getColumnIndexOrThrow(_cursor, "s3")
            val _cursorIndexOfOtherJson: Int = getColumnIndexOrThrow(_cursor, "oj")
            val _result: ArrayList<MediaFileModel> = ArrayList<MediaFileModel>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item_1: MediaFileModel = MediaFileModel()
                _item_1.id = _cursor.getLong(_cursorIndexOfId)
                _item_1.fileType = _cursor.getInt(_cursorIndexOfFileType)
                _item_1.pages = _cursor.getInt(_cursorIndexOfPages)
                _item_1.horizontal = _cursor.getInt(_cursorIndexOfHorizontal)
                _item_1.dark = _cursor.getInt(_cursorIndexOfDark)
                _item_1.pageByPage = _cursor.getInt(_cursorIndexOfPageByPage)
                _item_1.lastViewPage = _cursor.getInt(_cursorIndexOfLastViewPage)
                _item_1.modifiedTimestamp = _cursor.getLong(_cursorIndexOfModifiedTimestamp)
                _item_1.createTimestamp = _cursor.getLong(_cursorIndexOfCreateTimestamp)
                val _tmpFileName: String?
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName)
                }
                // The same '!!' rule applies: a NULL name, path or password throws and stops the
                // read.
                _item_1.fileName = _tmpFileName!!
                val _tmpFilePath: String?
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath)
                }
                _item_1.filePath = _tmpFilePath!!
                _item_1.fileLength = _cursor.getLong(_cursorIndexOfFileLength)
                _item_1.pwdStatus = _cursor.getInt(_cursorIndexOfPwdStatus)
                val _tmpPassword: String?
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                    _tmpPassword = null
                } else {
                    _tmpPassword = _cursor.getString(_cursorIndexOfPassword)
                }
                _item_1.pwd = _tmpPassword!!
                _item_1.collected = _cursor.getInt(_cursorIndexOfCollected)
                _item_1.collectedTimestamp = _cursor.getLong(_cursorIndexOfCollectedTimestamp)
                _item_1.pin = _cursor.getInt(_cursorIndexOfPin)
                _item_1.pinnedTimestamp = _cursor.getLong(_cursorIndexOfPinnedTimestamp)
                _item_1.shared = _cursor.getInt(_cursorIndexOfShared)
                _item_1.sharedTimestamp = _cursor.getLong(_cursorIndexOfSharedTimestamp)
                _item_1.opened = _cursor.getInt(_cursorIndexOfOpened)
                _item_1.openedTimestamp = _cursor.getLong(_cursorIndexOfOpenedTimestamp)
                _item_1.edited = _cursor.getInt(_cursorIndexOfEdited)
                _item_1.editedTimestamp = _cursor.getLong(_cursorIndexOfEditedTimestamp)
                _item_1.lastScanTimestamp = _cursor.getLong(_cursorIndexOfLastScanTimestamp)
                _item_1.backupInt1 = _cursor.getInt(_cursorIndexOfBackupInt1)
                _item_1.backupInt2 = _cursor.getInt(_cursorIndexOfBackupInt2)
                _item_1.backupInt3 = _cursor.getInt(_cursorIndexOfBackupInt3)
                _item_1.backupLong1 = _cursor.getLong(_cursorIndexOfBackupLong1)
                _item_1.backupLong2 = _cursor.getLong(_cursorIndexOfBackupLong2)
                _item_1.backupLong3 = _cursor.getLong(_cursorIndexOfBackupLong3)
                _item_1.backupString1 = _cursor.getString(_cursorIndexOfBackupString1)
                _item_1.backupString2 = _cursor.getString(_cursorIndexOfBackupString2)
                _item_1.backupString3 = _cursor.getString(_cursorIndexOfBackupString3)
                _item_1.otherJson = _cursor.getString(_cursorIndexOfOtherJson)
                _result.add(_item_1)
            }
            // Rows are returned in the order chosen by the matching CASE key, after both the type
            // filter and the prefix filter.
            return _result
        } finally {
            // The cursor is closed before the pooled query goes back to Room's pool, the same
            // order used by the other reads.
            _cursor.close()
            _statement.release()
        }
    }
}
