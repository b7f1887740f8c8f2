/*
 * Builds the SQLite open helper for a Room database that holds a single table, pdf_file_tb, and
 * hands out the DAO that reads and writes it. The helper's delegate creates the table with a
 * unique index on file_path plus file_name and records the schema identity hash. On open, it
 * stores the live database, starts invalidation tracking and passes the open event to registered
 * callbacks. Schema validation rebuilds the expected table description and compares it with what
 * SQLite reports. The DAO is created lazily, once per database instance, and then shared.
 */
package zalrorio.scan.pdf.scanner.free.data.db;

import android.content.Context;

import dao.PdfFileDao;
import dao.PdfFileDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class PDFFileDatabase_Impl extends PDFFileDatabase {
    /**
     * Cached DAO. It is volatile so that the unlocked read in pdfFileDao sees a fully built
     * instance written under the lock by another thread.
     */
    public volatile PdfFileDao pdfFileDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 is the schema version given to Room. The two hash strings after the delegate
        // are the identity hash and the legacy hash, which RoomOpenHelper checks against
        // room_master_table before it trusts an existing file.
        RoomOpenHelper openHelperCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Every column is NOT NULL, so each insert must supply a value for all of them,
                // including i1 to i3, l1 to l3, s1 to s3 and oj. Because id is AUTOINCREMENT,
                // SQLite does not reuse the id of a deleted row.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `pdf_file_tb` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_type` INTEGER NOT NULL, `pages` INTEGER NOT NULL, `horizon` INTEGER NOT NULL, `dark` INTEGER NOT NULL, `pbp` INTEGER NOT NULL, `last_view_page` INTEGER NOT NULL, `modified_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `file_path` TEXT NOT NULL, `file_length` INTEGER NOT NULL, `pwd_status` INTEGER NOT NULL, `pwd` TEXT NOT NULL, `collected` INTEGER NOT NULL, `collected_time` INTEGER NOT NULL, `pin` INTEGER NOT NULL, `pin_time` INTEGER NOT NULL, `shared` INTEGER NOT NULL, `shared_time` INTEGER NOT NULL, `opened` INTEGER NOT NULL, `opened_time` INTEGER NOT NULL, `edited` INTEGER NOT NULL, `edited_time` INTEGER NOT NULL, `last_scan_time` INTEGER NOT NULL, `i1` INTEGER NOT NULL, `i2` INTEGER NOT NULL, `i3` INTEGER NOT NULL, `l1` INTEGER NOT NULL, `l2` INTEGER NOT NULL, `l3` INTEGER NOT NULL, `s1` TEXT NOT NULL, `s2` TEXT NOT NULL, `s3` TEXT NOT NULL, `oj` TEXT NOT NULL)");
                // Two rows may share a file_name when their file_path differs. A second row with
                // the same file_path and file_name pair violates this index.
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pdf_file_tb_file_path_file_name` ON `pdf_file_tb` (`file_path`, `file_name`)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the identity hash. This value must match the hash passed to
                // RoomOpenHelper below, or the next open treats the schema as changed.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5a953893abdb50cfb6ff21eed0fa066c')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Room calls this before recreating the schema. Only pdf_file_tb is dropped here.
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `pdf_file_tb`");
                // Callbacks are not invoked here. The loop only requires each list entry to be
                // non-null and throws NullPointerException on a null entry.
                if (PDFFileDatabase_Impl.this.mCallbacks != null) {
                    int size = PDFFileDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Objects.requireNonNull(PDFFileDatabase_Impl.this.mCallbacks.get(i));
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                if (PDFFileDatabase_Impl.this.mCallbacks != null) {
                    int size = PDFFileDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        Objects.requireNonNull(PDFFileDatabase_Impl.this.mCallbacks.get(i));
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The database is stored and the tracker initialised before any callback runs, so
                // a callback that works through this database finds it open and tracked.
                PDFFileDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                PDFFileDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (PDFFileDatabase_Impl.this.mCallbacks != null) {
                    int size = PDFFileDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        PDFFileDatabase_Impl.this.mCallbacks.get(i).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Runs before any migration step, so that FTS sync triggers cannot fire while
                // tables are being changed.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Describes the expected columns. Each Column gives the name, the SQLite type, a
                // not-null flag, the position in the primary key (1 for id, 0 for the rest), no
                // default value, and an origin marker of 1.
                HashMap hashMap = new HashMap(35);
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap.put("file_type", new TableInfo.Column("file_type", "INTEGER", true, 0, null, 1));
                hashMap.put("pages", new TableInfo.Column("pages", "INTEGER", true, 0, null, 1));
                hashMap.put("horizon", new TableInfo.Column("horizon", "INTEGER", true, 0, null, 1));
                hashMap.put("dark", new TableInfo.Column("dark", "INTEGER", true, 0, null, 1));
                hashMap.put("pbp", new TableInfo.Column("pbp", "INTEGER", true, 0, null, 1));
                hashMap.put("last_view_page", new TableInfo.Column("last_view_page", "INTEGER", true, 0, null, 1));
                hashMap.put("modified_time", new TableInfo.Column("modified_time", "INTEGER", true, 0, null, 1));
                hashMap.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, 1));
                hashMap.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0, null, 1));
                hashMap.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 0, null, 1));
                hashMap.put("file_length", new TableInfo.Column("file_length", "INTEGER", true, 0, null, 1));
                hashMap.put("pwd_status", new TableInfo.Column("pwd_status", "INTEGER", true, 0, null, 1));
                hashMap.put("pwd", new TableInfo.Column("pwd", "TEXT", true, 0, null, 1));
                hashMap.put("collected", new TableInfo.Column("collected", "INTEGER", true, 0, null, 1));
                hashMap.put("collected_time", new TableInfo.Column("collected_time", "INTEGER", true, 0, null, 1));
                hashMap.put("pin", new TableInfo.Column("pin", "INTEGER", true, 0, null, 1));
                hashMap.put("pin_time", new TableInfo.Column("pin_time", "INTEGER", true, 0, null, 1));
                hashMap.put("shared", new TableInfo.Column("shared", "INTEGER", true, 0, null, 1));
                hashMap.put("shared_time", new TableInfo.Column("shared_time", "INTEGER", true, 0, null, 1));
                hashMap.put("opened", new TableInfo.Column("opened", "INTEGER", true, 0, null, 1));
                hashMap.put("opened_time", new TableInfo.Column("opened_time", "INTEGER", true, 0, null, 1));
                hashMap.put("edited", new TableInfo.Column("edited", "INTEGER", true, 0, null, 1));
                hashMap.put("edited_time", new TableInfo.Column("edited_time", "INTEGER", true, 0, null, 1));
                hashMap.put("last_scan_time", new TableInfo.Column("last_scan_time", "INTEGER", true, 0, null, 1));
                hashMap.put("i1", new TableInfo.Column("i1", "INTEGER", true, 0, null, 1));
                hashMap.put("i2", new TableInfo.Column("i2", "INTEGER", true, 0, null, 1));
                hashMap.put("i3", new TableInfo.Column("i3", "INTEGER", true, 0, null, 1));
                hashMap.put("l1", new TableInfo.Column("l1", "INTEGER", true, 0, null, 1));
                hashMap.put("l2", new TableInfo.Column("l2", "INTEGER", true, 0, null, 1));
                hashMap.put("l3", new TableInfo.Column("l3", "INTEGER", true, 0, null, 1));
                hashMap.put("s1", new TableInfo.Column("s1", "TEXT", true, 0, null, 1));
                hashMap.put("s2", new TableInfo.Column("s2", "TEXT", true, 0, null, 1));
                hashMap.put("s3", new TableInfo.Column("s3", "TEXT", true, 0, null, 1));
                hashMap.put("oj", new TableInfo.Column("oj", "TEXT", true, 0, null, 1));
                // No foreign keys are expected. The one index must be unique and cover file_path
                // then file_name in that order, so swapping the column order in the CREATE INDEX
                // statement would fail validation.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(1);
                hashSet2.add(new TableInfo.Index("index_pdf_file_tb_file_path_file_name", true, Arrays.asList(new String[]{"file_path", "file_name"})));
                TableInfo pdf_file_tb = new TableInfo("pdf_file_tb", hashMap, hashSet, hashSet2);
                // TableInfo.read inspects the table in the live file. Equality compares columns,
                // foreign keys and indices, so an extra column, a changed type or a missing index
                // each make validation fail.
                TableInfo found = TableInfo.read(supportSQLiteDatabase, "pdf_file_tb");
                if (pdf_file_tb.equals(found)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // The message carries both descriptions so that a mismatch shows which column or
                // index differs. RoomOpenHelper raises it as an IllegalStateException when
                // validation fails.
                return new RoomOpenHelper.ValidationResult(false, "pdf_file_tb(zalrorio.scan.pdf.scanner.free.main.files.media.PDFFileModel).\n Expected:\n" + pdf_file_tb + "\n Found:\n" + found);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }
        }, "5a953893abdb50cfb6ff21eed0fa066c", "fce1610e21d277a1dd0b7c5b8be41b58");
        Context context = configuration.context;
        String name = configuration.name;
        // Fails fast before the helper configuration is built, because the SQLite helper needs a
        // context to locate the database file. A null name is passed on as is, which
        // SupportSQLiteOpenHelper treats as an in-memory database.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        SupportSQLiteOpenHelper.Configuration helperConfiguration = new SupportSQLiteOpenHelper.Configuration(context, name, openHelperCallback, false, false);
        // The helper comes from the factory in the configuration, so the SQLite implementation is
        // chosen by whoever built that configuration.
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
		// The empty maps mean no shadow tables and no views. pdf_file_tb is the only table whose
		// changes are tracked to notify observers.
		return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "pdf_file_tb");
    }

    @Override
    public PdfFileDao pdfFileDao() {
        PdfFileDao dao;
        // This is double-checked locking. The first null check skips the lock once the DAO exists,
        // and the second check, under the lock, stops two threads that both saw null from building
        // two DAO instances.
        if (this.pdfFileDao != null) {
            return this.pdfFileDao;
        }
        synchronized (this) {
            if (this.pdfFileDao == null) {
                this.pdfFileDao = new PdfFileDao_Impl(this);
            }
            dao = this.pdfFileDao;
        }
        return dao;
    }
}
