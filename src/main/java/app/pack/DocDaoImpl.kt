/*
 * One class plays two roles, chosen by which constructor runs. The AppDatabase_Impl constructor
 * sets kind 2 and makes it the DAO for the doc table. The two provider constructors set kind 0 or
 * 1, and a() then builds a view model. The six fields are shared across roles, so each holds a
 * different type per kind and every use casts it back to what its constructor stored. The DAO
 * methods reject main-thread calls, wrap writes in a transaction, and getAll maps each cursor row
 * onto an AiDocument.
 */
package app.pack

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.db.SupportSQLiteStatement
import app.data.dao.DocConverters
import app.data.dao.DocDao
import app.data.dao.DocInsertionAdapter
import app.data.dao.DocUpdateAdapter
import ai.folder.AiDocument
import component.ComponentHolder
import zalrorio.scan.pdf.scanner.free.data.db.AppDatabase_Impl
import pdf.FileEntry
import pdf.FilterOption
import providers.IndexedProvider
import statements.IndexedStatement

// Kinds 0 and 1 build objects from the providers held in these fields; kind 2 is the doc DAO.
class DocDaoImpl : Z6.k_2, DocDao {
    /**
     * Fixed by the constructor: 2 for the database one, 0 or 1 for the provider ones. a() branches
     * on it; the DAO methods never read it.
     */
    private val kind: Int
    /**
     * Kind 2: the database. Kinds 0 and 1: the repository provider.
     */
    private val `__db`: Any
    /**
     * Kind 2: the insertion adapter. Kind 0: the doc store provider. Kind 1: the image store
     * provider.
     */
    private val `__insertionAdapterOfAiDocument`: Any
    /**
     * Kind 2: the update adapter. Kinds 0 and 1: the firstSource holder.
     */
    private val `__updateAdapterOfAiDocument`: Any
    /**
     * Kind 2: the delete-statement holder. Kind 0: the secondSource holder. Kind 1: the doc store
     * provider.
     */
    private val `__preparedStmtOfDeleteById`: Any
    /**
     * Kind 2: DocConverters. Kind 0: the page store provider. Kind 1: the secondSource provider.
     */
    private val `__converters`: Any
    /**
     * Both adapters receive this object and the database. IndexedStatement receives the database
     * and the number 1 as given.
     */
    public constructor(__db: AppDatabase_Impl) {
        kind = 2
        `__converters` = DocConverters()
        this.`__db` = __db
        `__insertionAdapterOfAiDocument` = DocInsertionAdapter(this, __db)
        `__updateAdapterOfAiDocument` = DocUpdateAdapter(this, __db)
        `__preparedStmtOfDeleteById` = IndexedStatement(__db, 1)
    }

    /**
     * Kind 0 stores its arguments in the DAO-named fields, e.g. docStoreProvider in
     * __insertionAdapterOfAiDocument. a() reads them back with the same mapping, so the two must
     * change together.
     */
    public constructor(
        repositoryProvider: Z6.j_2,
        firstSource: ComponentHolder,
        secondSource: ComponentHolder,
        docStoreProvider: Z6.j_2,
        pageStoreProvider: Z6.j_2,
    ) {
        kind = 0
        `__db` = repositoryProvider
        `__updateAdapterOfAiDocument` = firstSource
        `__preparedStmtOfDeleteById` = secondSource
        `__insertionAdapterOfAiDocument` = docStoreProvider
        `__converters` = pageStoreProvider
    }

    /**
     * Kind 1 maps its arguments differently from kind 0: imageStoreProvider goes to
     * __insertionAdapterOfAiDocument and docStoreProvider to __preparedStmtOfDeleteById.
     */
    public constructor(
        repositoryProvider: Z6.j_2,
        firstSource: ComponentHolder,
        imageStoreProvider: Z6.j_2,
        secondSource: Z6.j_2,
        docStoreProvider: Z6.j_2,
    ) {
        kind = 1
        `__db` = repositoryProvider
        `__updateAdapterOfAiDocument` = firstSource
        `__insertionAdapterOfAiDocument` = imageStoreProvider
        `__converters` = secondSource
        `__preparedStmtOfDeleteById` = docStoreProvider
    }

    /**
     * Builds a new view model on each call: kind 0 gives DocListViewModel and every other kind
     * gives DocEditViewModel. Store arguments are obtained now by calling a() on their providers.
     * The other arguments are wrapped as IndexedProvider(..., 11) inside a new Z6.j_2 and passed
     * without calling a().
     */
    public override fun a(): Any {
        return when (kind) {
            0 -> {
                val repository = (`__db` as Z6.j_2).a()
                val firstProvider = IndexedProvider(`__updateAdapterOfAiDocument` as ComponentHolder, 11)
                val firstLazy = Z6.j_2(firstProvider)
                val secondProvider = IndexedProvider(`__preparedStmtOfDeleteById` as ComponentHolder, 11)
                val secondLazy = Z6.j_2(secondProvider)
                val docStore = (`__insertionAdapterOfAiDocument` as Z6.j_2).a()
                val pageStore = (`__converters` as Z6.j_2).a()
                DocListViewModel(repository as AppRepository, firstLazy, secondLazy, docStore as DocStore, pageStore as PageStore)
            }
            else -> {
                val repository = (`__db` as Z6.j_2).a()
                val firstProvider = IndexedProvider(`__updateAdapterOfAiDocument` as ComponentHolder, 11)
                val firstLazy = Z6.j_2(firstProvider)
                val imageStore = (`__insertionAdapterOfAiDocument` as Z6.j_2).a()
                // Unlike kind 0, this second IndexedProvider wraps a Z6.j_2 taken from
                // __converters rather than a ComponentHolder.
                val secondProvider = IndexedProvider(`__converters` as Z6.j_2, 11)
                val secondLazy = Z6.j_2(secondProvider)
                val docStore = (`__preparedStmtOfDeleteById` as Z6.j_2).a()
                DocEditViewModel(repository as AppRepository, firstLazy, imageStore as ImageStore, secondLazy, docStore as DocStore)
            }
        }
    }

    /**
     * The adapter call and setTransactionSuccessful() sit inside try; if the adapter throws, it is skipped, while
     * endTransaction() in finally runs either way.
     */
    public override fun insert(doc: AiDocument): Long {
        val _db = `__db` as AppDatabase_Impl
        // A main-thread call is rejected here, before any transaction is opened.
        _db.assertNotMainThread()
        _db.beginTransaction()
        try {
            // The id that insertAndReturnId reports is returned only after
            // setTransactionSuccessful, and the finally still ends the transaction before the
            // value leaves.
            val _result: Long = (`__insertionAdapterOfAiDocument` as DocInsertionAdapter).insertAndReturnId(doc)
            _db.setTransactionSuccessful()
            return _result
        } finally {
            _db.endTransaction()
        }
    }

    /**
     * Same transaction shape as insert, with handle(doc) as the write. Nothing is returned, so the
     * caller cannot see how many rows changed.
     */
    public override fun update(doc: AiDocument) {
        val _db = `__db` as AppDatabase_Impl
        _db.assertNotMainThread()
        _db.beginTransaction()
        try {
            (`__updateAdapterOfAiDocument` as DocUpdateAdapter).handle(doc)
            _db.setTransactionSuccessful()
        } finally {
            _db.endTransaction()
        }
    }

    /**
     * The statement taken from _stmtHolder.acquire() is handed back through _stmtHolder.release() in finally,
     * after endTransaction(), whether or not the delete throws.
     */
    public override fun deleteById(id: Long) {
        val _db = `__db` as AppDatabase_Impl
        _db.assertNotMainThread()
        val _stmtHolder = `__preparedStmtOfDeleteById` as IndexedStatement
        val _stmt: SupportSQLiteStatement = _stmtHolder.acquire()
        // The id is bound to the first placeholder before the transaction starts, so a bind
        // failure never opens one; the acquired statement is then not released either.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _db.beginTransaction()
        try {
            // The affected-row count is discarded, so deleting an id that does not exist completes
            // silently.
            _stmt.executeUpdateDelete()
            _db.setTransactionSuccessful()
        } finally {
            _db.endTransaction()
            _stmtHolder.release(_stmt)
        }
    }

    /**
     * Returns every doc row, newest createTime first, in a new list; an empty table gives an empty
     * list.
     */
    public override fun getAll(): ArrayList<AiDocument> {
        val _sql: String = "SELECT * FROM doc ORDER BY createTime DESC"
        // Zero arguments because the SQL has no placeholders. The finally releases this statement
        // after closing the cursor.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        val _db = `__db` as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = _db.query(_statement)
        try {
            // Each column index is resolved by name once, before the loop. A missing column throws
            // here, and the finally still closes the cursor.
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfDirPath: Int = getColumnIndexOrThrow(_cursor, "dirPath")
            val _cursorIndexOfFileName: Int = getColumnIndexOrThrow(_cursor, "fileName")
            val _cursorIndexOfDisplayName: Int = getColumnIndexOrThrow(_cursor, "displayName")
            val _cursorIndexOfCreateTime: Int = getColumnIndexOrThrow(_cursor, "createTime")
            val _cursorIndexOfLastEditTime: Int = getColumnIndexOrThrow(_cursor, "lastEditTime")
            val _cursorIndexOfPinnedTime: Int = getColumnIndexOrThrow(_cursor, "pinnedTime")
            val _cursorIndexOfPdfPageSizeType: Int = getColumnIndexOrThrow(_cursor, "pdfPageSizeType")
            val _cursorIndexOfPdfPageOrientationType: Int = getColumnIndexOrThrow(_cursor, "pdfPageOrientationType")
            // The generic column names i1–i3, l1–l3, s1–s3 and oj map to the AiDocument fields
            // named in these index variables; the order is fixed by the code, not the names.
            val _cursorIndexOfNewUser: Int = getColumnIndexOrThrow(_cursor, "i1")
            val _cursorIndexOfShared: Int = getColumnIndexOrThrow(_cursor, "i2")
            val _cursorIndexOfScanCreate: Int = getColumnIndexOrThrow(_cursor, "i3")
            val _cursorIndexOfBackupLong1: Int = getColumnIndexOrThrow(_cursor, "l1")
            val _cursorIndexOfBackupLong2: Int = getColumnIndexOrThrow(_cursor, "l2")
            val _cursorIndexOfBackupLong3: Int = getColumnIndexOrThrow(_cursor, "l3")
            val _cursorIndexOfDocumentType: Int = getColumnIndexOrThrow(_cursor, "s1")
            val _cursorIndexOfDocInfoJsonString: Int = getColumnIndexOrThrow(_cursor, "s2")
            val _cursorIndexOfBackupString3: Int = getColumnIndexOrThrow(_cursor, "s3")
            val _cursorIndexOfOtherJson: Int = getColumnIndexOrThrow(_cursor, "oj")
            // The list is sized to the cursor's row count up front.
            val _result: ArrayList<AiDocument> = ArrayList<AiDocument>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: AiDocument
                _item = AiDocument()
                var _tmpDocumentId: Long
                _tmpDocumentId = _cursor.getLong(_cursorIndexOfId)
                _item.documentId = _tmpDocumentId
                var _tmpDirPath: String?
                if (_cursor.isNull(_cursorIndexOfDirPath)) {
                    _tmpDirPath = null
                } else {
                    _tmpDirPath = _cursor.getString(_cursorIndexOfDirPath)
                }
                // Every null-checked text column here ends in !!, so a NULL value throws
                // NullPointerException and aborts the whole read. pinnedTime is the only checked
                // column allowed to stay null.
                _item.dirPath = _tmpDirPath!!
                var _tmpFileName: String?
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName)
                }
                _item.fileName = _tmpFileName!!
                var _tmpDisplayName: String?
                if (_cursor.isNull(_cursorIndexOfDisplayName)) {
                    _tmpDisplayName = null
                } else {
                    _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName)
                }
                _item.displayName = _tmpDisplayName!!
                var _tmpCreateTime: Long
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
                _item.createTime = _tmpCreateTime
                var _tmpEditTime: Long
                _tmpEditTime = _cursor.getLong(_cursorIndexOfLastEditTime)
                _item.editTime = _tmpEditTime
                var _tmpPinnedTime: Long?
                if (_cursor.isNull(_cursorIndexOfPinnedTime)) {
                    _tmpPinnedTime = null
                } else {
                    _tmpPinnedTime = _cursor.getLong(_cursorIndexOfPinnedTime)
                }
                _item.pinnedTime = _tmpPinnedTime
                val _tmpPdfPageSizeType: FileEntry
                val _tmp: String?
                if (_cursor.isNull(_cursorIndexOfPdfPageSizeType)) {
                    _tmp = null
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfPdfPageSizeType)
                }
                // A NULL size name throws at !!. The A4 fallback below catches only non-null names
                // that match no FileEntry constant, and it prints the stack trace.
                val _tmpSizeName: String = _tmp!!
                // an unknown stored name falls back to A4
                _tmpPdfPageSizeType = try {
                    FileEntry.valueOf(_tmpSizeName)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    FileEntry.A4
                }
                _item.pdfPageSizeType = _tmpPdfPageSizeType
                val _tmpPdfPageOrientationType: FilterOption
                val _tmp_1: String?
                if (_cursor.isNull(_cursorIndexOfPdfPageOrientationType)) {
                    _tmp_1 = null
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfPdfPageOrientationType)
                }
                // As with page size, a NULL orientation throws at !!; only an unmatched non-null
                // name falls back to AUTO.
                val _tmpOrientationName: String = _tmp_1!!
                // an unknown stored name falls back to AUTO
                _tmpPdfPageOrientationType = try {
                    FilterOption.valueOf(_tmpOrientationName)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    FilterOption.AUTO
                }
                _item.pdfPageOrientationType = _tmpPdfPageOrientationType
                val _tmpNewUser: Int
                _tmpNewUser = _cursor.getInt(_cursorIndexOfNewUser)
                _item.newUser = _tmpNewUser
                val _tmpShared: Int
                _tmpShared = _cursor.getInt(_cursorIndexOfShared)
                _item.shared = _tmpShared
                val _tmpScanCreate: Int
                _tmpScanCreate = _cursor.getInt(_cursorIndexOfScanCreate)
                _item.scanCreate = _tmpScanCreate
                var _tmpBackupLong1: Long
                _tmpBackupLong1 = _cursor.getLong(_cursorIndexOfBackupLong1)
                _item.backupLong1 = _tmpBackupLong1
                var _tmpBackupLong2: Long
                _tmpBackupLong2 = _cursor.getLong(_cursorIndexOfBackupLong2)
                _item.backupLong2 = _tmpBackupLong2
                var _tmpBackupLong3: Long
                _tmpBackupLong3 = _cursor.getLong(_cursorIndexOfBackupLong3)
                _item.backupLong3 = _tmpBackupLong3
                var _tmpDocumentType: String?
                if (_cursor.isNull(_cursorIndexOfDocumentType)) {
                    _tmpDocumentType = null
                } else {
                    _tmpDocumentType = _cursor.getString(_cursorIndexOfDocumentType)
                }
                _item.documentType = _tmpDocumentType!!
                var _tmpDocInfoJsonString: String?
                if (_cursor.isNull(_cursorIndexOfDocInfoJsonString)) {
                    _tmpDocInfoJsonString = null
                } else {
                    _tmpDocInfoJsonString = _cursor.getString(_cursorIndexOfDocInfoJsonString)
                }
                _item.docInfoJsonString = _tmpDocInfoJsonString!!
                var _tmpBackupString3: String?
                if (_cursor.isNull(_cursorIndexOfBackupString3)) {
                    _tmpBackupString3 = null
                } else {
                    _tmpBackupString3 = _cursor.getString(_cursorIndexOfBackupString3)
                }
                _item.backupString3 = _tmpBackupString3!!
                var _tmpOtherJson: String?
                if (_cursor.isNull(_cursorIndexOfOtherJson)) {
                    _tmpOtherJson = null
                } else {
                    _tmpOtherJson = _cursor.getString(_cursorIndexOfOtherJson)
                }
                _item.otherJson = _tmpOtherJson!!
                _result.add(_item)
            }
            // The return value is computed before the finally runs. If any row throws, the rows
            // already read are discarded with the exception.
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }
}
