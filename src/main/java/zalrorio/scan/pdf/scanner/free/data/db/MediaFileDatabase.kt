package zalrorio.scan.pdf.scanner.free.data.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.data.dao.MediaFileDao

/**
 * Room database of the PDF, Word, Excel and PowerPoint files found on the device (media_file_tb),
 * with their view state and flags. MediaFileDatabase_Impl is its implementation; one instance
 * serves the whole process.
 */
abstract class MediaFileDatabase : RoomDatabase() {
    abstract fun mediaFileDao(): MediaFileDao

    /**
     * Empties media_file_tb.
     */
    override fun clearAllTables() {
        assertNotMainThread()
        openHelper.writableDatabase.execSQL("DELETE FROM `media_file_tb`")
    }

    companion object {
        @Volatile
        private var INSTANCE: MediaFileDatabase? = null

        fun getInstance(context: Context): MediaFileDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    MediaFileDatabase::class.java,
                    "media_file_db"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
