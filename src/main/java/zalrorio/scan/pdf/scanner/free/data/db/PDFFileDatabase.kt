/*
 * Provides one process-wide Room database, pdf_file_db, that exposes the PDF file DAO and is built
 * lazily on the first getInstance call.
 */
package zalrorio.scan.pdf.scanner.free.data.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import dao.PdfFileDao

abstract class PDFFileDatabase : RoomDatabase() {
    abstract fun pdfFileDao(): PdfFileDao

    /**
     * Empties pdf_file_tb.
     */
    override fun clearAllTables() {
        // Room throws here when called on the main thread, so run this from a background thread.
        assertNotMainThread()
        openHelper.writableDatabase.execSQL("DELETE FROM `pdf_file_tb`")
    }

    companion object {
        @Volatile
        private var INSTANCE: PDFFileDatabase? = null

        fun getInstance(context: Context): PDFFileDatabase {
            var instance = INSTANCE
            if (instance == null) {
                synchronized(this) {
                    // Read again under the lock so a thread that waited does not build a second
                    // database.
                    instance = INSTANCE
                    if (instance == null) {
                        // The application context keeps the singleton from holding on to an
                        // activity.
                        val builder =
                            Room.databaseBuilder(
                                context.applicationContext,
                                PDFFileDatabase::class.java,
                                "pdf_file_db"
                            )
                        // If the schema version changes with no migration, Room drops and
                        // recreates the tables, and stored rows are lost.
                        builder.fallbackToDestructiveMigration()
                        instance = builder.build()
                        INSTANCE = instance
                    }
                }
            }
            return instance!!
        }
    }
}
