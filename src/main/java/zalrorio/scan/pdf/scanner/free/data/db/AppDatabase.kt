package zalrorio.scan.pdf.scanner.free.data.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.data.dao.DocDao
import app.data.dao.FileDao
import app.data.dao.ScanRecordDao

/**
 * Room database of the scanned documents: folders (fol), documents (doc) and their pages (fil).
 * AppDatabase_Impl is its generated implementation; one instance serves the whole process.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun scanRecordDao(): ScanRecordDao

    abstract fun docDao(): DocDao

    abstract fun fileDao(): FileDao

    /**
     * Empties the three tables in one transaction.
     */
    override fun clearAllTables() {
        assertNotMainThread()
        val db = openHelper.writableDatabase
        beginTransaction()
        try {
            db.execSQL("DELETE FROM `fol`")
            db.execSQL("DELETE FROM `doc`")
            db.execSQL("DELETE FROM `fil`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "ai_file_db"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
