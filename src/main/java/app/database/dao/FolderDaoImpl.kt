/*
 * Reads, inserts, updates and deletes rows of the fol table through a Room database. The same
 * class can also build a CoreModule and walk a dependency graph, depending on which objects fill
 * its four untyped fields. Each DAO method casts database to AppDatabase_Impl and first asserts it
 * is off the main thread. Each write runs inside a transaction that is marked successful only
 * after the statement returns, so a throw leaves endTransaction to roll it back.
 */
package app.database.dao

import adapters.ProviderAdapter
import android.util.SparseArray
import androidx.collection.ArrayMap as IndexedMap
import androidx.collection.SimpleArrayMap as KeyedMap
import androidx.collection.LongSparseArray as LongKeyMap
import core.CoreModule
import core.CoreState
import core.CoreStore
import app.data.dao.ScanRecordDao as FolderDao
import app.data.dao.DatabaseHandle as FolderInsertAdapter
import app.data.dao.DaoFactory as FolderUpdateAdapter
import inject.InstanceFactory
import inject.LazyInstance
import java.util.ArrayList
import java.util.HashSet
import ai.folder.AiFolder as FolderEntity
import zalrorio.scan.pdf.scanner.free.data.db.AppDatabase_Impl
import androidx.core.util.Pools.SimplePool as ObjectPool
import androidx.room.RoomSQLiteQuery as QueryHandle
import androidx.room.util.getColumnIndexOrThrow
import sources.InstanceSource
import provider.DaoProvider as DeleteFolderStatement

/**
 * The four fields are typed Any? and every method casts them to the type it needs, so an instance
 * only serves the methods whose casts match what its fields hold; any other call fails with a cast
 * exception.
 */
class FolderDaoImpl(
    @JvmField var database: Any?,
    @JvmField var entityInserter: Any?,
    @JvmField var stateProvider: Any?,
    @JvmField var deleterSource: Any?
) : InstanceFactory,
    FolderDao {

    /**
     * Fills the fields with empty containers instead of database objects: kind 3 gives array maps,
     * a sparse array and a long-keyed map, and every other kind gives an object pool of capacity
     * 10, a keyed map, a list and a hash set. Only the second layout puts a KeyedMap in
     * entityInserter, which visitNode reads.
     */
    constructor(kind: Int) : this(null, null, null, null) {
        when (kind) {
            3 -> {
                database = IndexedMap<Any, Any>()
                entityInserter = SparseArray<Any>()
                stateProvider = LongKeyMap<Any>()
                deleterSource = IndexedMap<Any, Any>()
            }

            else -> {
                database = ObjectPool<Any>(10)
                entityInserter = KeyedMap<Any, Any>()
                stateProvider = ArrayList<Any>()
                deleterSource = HashSet<Any>()
            }
        }
    }

    /**
     * Leaves all four fields null, so each method fails on its first cast until the fields are
     * assigned.
     */
    constructor() : this(null, null, null, null)

    /**
     * Resolves database and stateProvider right away through get(). It does not read
     * entityInserter or deleterSource here; it only wraps them in ProviderAdapter with the
     * argument 11 inside new LazyInstance objects.
     */
    override fun buildProvider(): Any {
        return CoreModule(
            (database as LazyInstance).get() as CoreState,
            LazyInstance(ProviderAdapter((entityInserter as InstanceSource), 11)),
            (stateProvider as LazyInstance).get() as CoreStore,
            LazyInstance(ProviderAdapter((deleterSource as LazyInstance), 11))
        )
    }

    override fun getAll(): ArrayList<FolderEntity> {
        // The query has no bind arguments, hence the count of zero, and returns the newest
        // createTime first.
        val acquire = QueryHandle.acquire("SELECT * FROM fol ORDER BY createTime DESC", 0)
        (database as AppDatabase_Impl).assertNotMainThread()
        val query = (database as AppDatabase_Impl).query(acquire)
        try {
            // Columns are looked up by name, so a table lacking any of these 17 columns throws
            // before any row is read.
            val columnIndexOrThrow = getColumnIndexOrThrow(query, "id")
            val columnIndexOrThrow2 = getColumnIndexOrThrow(query, "dirPath")
            val columnIndexOrThrow3 = getColumnIndexOrThrow(query, "fileName")
            val columnIndexOrThrow4 = getColumnIndexOrThrow(query, "displayName")
            val columnIndexOrThrow5 = getColumnIndexOrThrow(query, "createTime")
            val columnIndexOrThrow6 = getColumnIndexOrThrow(query, "lastEditTime")
            val columnIndexOrThrow7 = getColumnIndexOrThrow(query, "pinnedTime")
            val columnIndexOrThrow8 = getColumnIndexOrThrow(query, "i1")
            val columnIndexOrThrow9 = getColumnIndexOrThrow(query, "i2")
            val columnIndexOrThrow10 = getColumnIndexOrThrow(query, "i3")
            val columnIndexOrThrow11 = getColumnIndexOrThrow(query, "l1")
            val columnIndexOrThrow12 = getColumnIndexOrThrow(query, "l2")
            val columnIndexOrThrow13 = getColumnIndexOrThrow(query, "l3")
            val columnIndexOrThrow14 = getColumnIndexOrThrow(query, "s1")
            val columnIndexOrThrow15 = getColumnIndexOrThrow(query, "s2")
            val columnIndexOrThrow16 = getColumnIndexOrThrow(query, "s3")
            val columnIndexOrThrow17 = getColumnIndexOrThrow(query, "oj")
            // The cursor's row count presizes the list, and an empty table returns an empty list.
            val arrayList = ArrayList<FolderEntity>(query.count)
            while (query.moveToNext()) {
                val cVar = FolderEntity()
                cVar.id = query.getLong(columnIndexOrThrow)
                // A NULL in dirPath throws NullPointerException through !!, which ends the whole
                // read. The same holds for every string column below, while pinnedTime is the only
                // column that may stay null.
                cVar.dirPath = (if (query.isNull(columnIndexOrThrow2)) null else query.getString(columnIndexOrThrow2))!!
                cVar.fileName = (if (query.isNull(columnIndexOrThrow3)) null else query.getString(columnIndexOrThrow3))!!
                cVar.displayName = (if (query.isNull(columnIndexOrThrow4)) null else query.getString(columnIndexOrThrow4))!!
                cVar.createTime = query.getLong(columnIndexOrThrow5)
                cVar.lastEditTime = query.getLong(columnIndexOrThrow6)
                cVar.pinnedTime = if (query.isNull(columnIndexOrThrow7)) null else query.getLong(columnIndexOrThrow7)
                cVar.backupInt1 = query.getInt(columnIndexOrThrow8)
                cVar.backupInt2 = query.getInt(columnIndexOrThrow9)
                cVar.backupInt3 = query.getInt(columnIndexOrThrow10)
                cVar.backupLong1 = query.getLong(columnIndexOrThrow11)
                cVar.backupLong2 = query.getLong(columnIndexOrThrow12)
                cVar.backupLong3 = query.getLong(columnIndexOrThrow13)
                cVar.backupString1 = (if (query.isNull(columnIndexOrThrow14)) null else query.getString(columnIndexOrThrow14))!!
                cVar.backupString2 = (if (query.isNull(columnIndexOrThrow15)) null else query.getString(columnIndexOrThrow15))!!
                cVar.backupString3 = (if (query.isNull(columnIndexOrThrow16)) null else query.getString(columnIndexOrThrow16))!!
                cVar.otherJson = (if (query.isNull(columnIndexOrThrow17)) null else query.getString(columnIndexOrThrow17))!!
                arrayList.add(cVar)
            }
            return arrayList
        } finally {
            // Runs on both return and throw, closing the cursor before the query handle is
            // released back to Room.
            query.close()
            acquire.release()
        }
    }

    /**
     * Borrows the shared delete statement, binds id to its first placeholder and runs it in a
     * transaction. The finally block releases the statement only after endTransaction, so it is
     * handed back even when the delete throws.
     */
    override fun deleteById(id: Long) {
        (database as AppDatabase_Impl).assertNotMainThread()
        val acquire = (deleterSource as DeleteFolderStatement).acquire()
        acquire.bindLong(1, id)
        (database as AppDatabase_Impl).beginTransaction()
        try {
            acquire.executeUpdateDelete()
            (database as AppDatabase_Impl).setTransactionSuccessful()
        } finally {
            (database as AppDatabase_Impl).endTransaction()
            (deleterSource as DeleteFolderStatement).release(acquire)
        }
    }

    override fun delete(record: FolderEntity) {
        // Only the id is used, so the other fields of record have no effect on which row is
        // removed.
        deleteById(record.id)
    }

    override fun insert(record: FolderEntity): Long {
        (database as AppDatabase_Impl).assertNotMainThread()
        (database as AppDatabase_Impl).beginTransaction()
        try {
            // The return inside try still runs finally first, so the transaction has ended before
            // the caller receives the new row id.
            val f = (entityInserter as FolderInsertAdapter).insertAndReturnId(record)
            (database as AppDatabase_Impl).setTransactionSuccessful()
            return f
        } finally {
            (database as AppDatabase_Impl).endTransaction()
        }
    }

    // Depth-first visit that adds each node after the nodes it depends on.
    fun visitNode(p: Any?, list: ArrayList<Any?>, temp: HashSet<Any?>) {
        // Nodes already placed are skipped, so repeated calls that share one list add each node
        // once.
        if (list.contains(p)) {
            return
        }
        // temp holds the nodes on the current recursion path; reaching one of them again means a
        // cycle, so edges A -> B -> A throw here.
        if (temp.contains(p)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        // A node with no entry in the map has no neighbors and is placed at once. With edges {A:
        // [B], B: [C]}, visitNode(A) reaches C first and leaves list as [C, B, A].
        temp.add(p)
        ((entityInserter as KeyedMap<Any?, ArrayList<Any?>>)[p])?.forEach { neighbor ->
            visitNode(neighbor, list, temp)
        }
        // Taking the node off the path before adding it to list means a later branch that reaches
        // it returns early at the list check instead of throwing.
        temp.remove(p)
        list.add(p)
    }

    override fun update(record: FolderEntity) {
        (database as AppDatabase_Impl).assertNotMainThread()
        (database as AppDatabase_Impl).beginTransaction()
        // Same transaction pattern as insert, with the write carried out by stateProvider's handle
        // call.
        try {
            (stateProvider as FolderUpdateAdapter).handle(record)
            (database as AppDatabase_Impl).setTransactionSuccessful()
        } finally {
            (database as AppDatabase_Impl).endTransaction()
        }
    }
}
