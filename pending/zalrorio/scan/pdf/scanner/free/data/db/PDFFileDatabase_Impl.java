package zalrorio.scan.pdf.scanner.free.data.db;

import android.content.Context;

import dao.PdfFileDao;
import dao.PdfFileDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

import w1.g_2;
import w1.j_2;

/**
 * Builds the open helper for the pdf_file_tb schema and hands out one shared PdfFileDao instance.
 */
public final class PDFFileDatabase_Impl extends PDFFileDatabase {
    public volatile PdfFileDao pdfFileDao;

    @Override
    public a2.c_2 f(w1.a_2 configuration) {
        // The same hash string is written into room_master_table inside this callback and passed
        // to the helper below, so a schema change must update both together.
        j_2 openHelperCallback = new j_2(configuration, new j_2.a_2(1) {
            @Override
            public void a(a2.b_2 supportSQLiteDatabase) {
                ((b2.a_2) supportSQLiteDatabase).a.execSQL("CREATE TABLE IF NOT EXISTS `pdf_file_tb` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_type` INTEGER NOT NULL, `pages` INTEGER NOT NULL, `horizon` INTEGER NOT NULL, `dark` INTEGER NOT NULL, `pbp` INTEGER NOT NULL, `last_view_page` INTEGER NOT NULL, `modified_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `file_name` TEXT NOT NULL, `file_path` TEXT NOT NULL, `file_length` INTEGER NOT NULL, `pwd_status` INTEGER NOT NULL, `pwd` TEXT NOT NULL, `collected` INTEGER NOT NULL, `collected_time` INTEGER NOT NULL, `pin` INTEGER NOT NULL, `pin_time` INTEGER NOT NULL, `shared` INTEGER NOT NULL, `shared_time` INTEGER NOT NULL, `opened` INTEGER NOT NULL, `opened_time` INTEGER NOT NULL, `edited` INTEGER NOT NULL, `edited_time` INTEGER NOT NULL, `last_scan_time` INTEGER NOT NULL, `i1` INTEGER NOT NULL, `i2` INTEGER NOT NULL, `i3` INTEGER NOT NULL, `l1` INTEGER NOT NULL, `l2` INTEGER NOT NULL, `l3` INTEGER NOT NULL, `s1` TEXT NOT NULL, `s2` TEXT NOT NULL, `s3` TEXT NOT NULL, `oj` TEXT NOT NULL)");
                ((b2.a_2) supportSQLiteDatabase).a.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_pdf_file_tb_file_path_file_name` ON `pdf_file_tb` (`file_path`, `file_name`)");
                ((b2.a_2) supportSQLiteDatabase).a.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                ((b2.a_2) supportSQLiteDatabase).a.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5a953893abdb50cfb6ff21eed0fa066c')");
            }

            @Override
            public void b(a2.b_2 supportSQLiteDatabase) {
                ((b2.a_2) supportSQLiteDatabase).a.execSQL("DROP TABLE IF EXISTS `pdf_file_tb`");
                if (PDFFileDatabase_Impl.this.g != null) {
                    int size = PDFFileDatabase_Impl.this.g.size();
                    for (int i = 0; i < size; i++) {
                        // This only checks that each registered entry is non-null; a null entry
                        // throws NullPointerException.
                        Objects.requireNonNull(PDFFileDatabase_Impl.this.g.get(i));
                    }
                }
            }

            @Override
            public void c(a2.b_2 supportSQLiteDatabase) {
                if (PDFFileDatabase_Impl.this.g != null) {
                    int size = PDFFileDatabase_Impl.this.g.size();
                    for (int i = 0; i < size; i++) {
                        Objects.requireNonNull(PDFFileDatabase_Impl.this.g.get(i));
                    }
                }
            }

            @Override
            public void d(a2.b_2 supportSQLiteDatabase) {
                // The database is stored before i() and the entries below run, so they already see
                // it set.
                PDFFileDatabase_Impl.this.a = supportSQLiteDatabase;
                PDFFileDatabase_Impl.this.i(supportSQLiteDatabase);
                if (PDFFileDatabase_Impl.this.g != null) {
                    int size = PDFFileDatabase_Impl.this.g.size();
                    for (int i = 0; i < size; i++) {
                        // Each registered entry receives the opened database, in list order.
                        PDFFileDatabase_Impl.this.g.get(i).a(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void f(a2.b_2 supportSQLiteDatabase) {
                y1.b_2.a(supportSQLiteDatabase);
            }

            @Override
            public j_2.b_2 g(a2.b_2 supportSQLiteDatabase) {
                // Sized for the 35 columns in the CREATE TABLE statement; every name, type and NOT
                // NULL flag here must match that statement or validation fails.
                HashMap hashMap = new HashMap(35);
                // id is the only column with 1 in this position, in line with it being the sole
                // PRIMARY KEY column.
                hashMap.put("id", new y1.c_2.a_2("id", "INTEGER", true, 1, null, 1));
                hashMap.put("file_type", new y1.c_2.a_2("file_type", "INTEGER", true, 0, null, 1));
                hashMap.put("pages", new y1.c_2.a_2("pages", "INTEGER", true, 0, null, 1));
                hashMap.put("horizon", new y1.c_2.a_2("horizon", "INTEGER", true, 0, null, 1));
                hashMap.put("dark", new y1.c_2.a_2("dark", "INTEGER", true, 0, null, 1));
                hashMap.put("pbp", new y1.c_2.a_2("pbp", "INTEGER", true, 0, null, 1));
                hashMap.put("last_view_page", new y1.c_2.a_2("last_view_page", "INTEGER", true, 0, null, 1));
                hashMap.put("modified_time", new y1.c_2.a_2("modified_time", "INTEGER", true, 0, null, 1));
                hashMap.put("create_time", new y1.c_2.a_2("create_time", "INTEGER", true, 0, null, 1));
                hashMap.put("file_name", new y1.c_2.a_2("file_name", "TEXT", true, 0, null, 1));
                hashMap.put("file_path", new y1.c_2.a_2("file_path", "TEXT", true, 0, null, 1));
                hashMap.put("file_length", new y1.c_2.a_2("file_length", "INTEGER", true, 0, null, 1));
                hashMap.put("pwd_status", new y1.c_2.a_2("pwd_status", "INTEGER", true, 0, null, 1));
                hashMap.put("pwd", new y1.c_2.a_2("pwd", "TEXT", true, 0, null, 1));
                hashMap.put("collected", new y1.c_2.a_2("collected", "INTEGER", true, 0, null, 1));
                hashMap.put("collected_time", new y1.c_2.a_2("collected_time", "INTEGER", true, 0, null, 1));
                hashMap.put("pin", new y1.c_2.a_2("pin", "INTEGER", true, 0, null, 1));
                hashMap.put("pin_time", new y1.c_2.a_2("pin_time", "INTEGER", true, 0, null, 1));
                hashMap.put("shared", new y1.c_2.a_2("shared", "INTEGER", true, 0, null, 1));
                hashMap.put("shared_time", new y1.c_2.a_2("shared_time", "INTEGER", true, 0, null, 1));
                hashMap.put("opened", new y1.c_2.a_2("opened", "INTEGER", true, 0, null, 1));
                hashMap.put("opened_time", new y1.c_2.a_2("opened_time", "INTEGER", true, 0, null, 1));
                hashMap.put("edited", new y1.c_2.a_2("edited", "INTEGER", true, 0, null, 1));
                hashMap.put("edited_time", new y1.c_2.a_2("edited_time", "INTEGER", true, 0, null, 1));
                hashMap.put("last_scan_time", new y1.c_2.a_2("last_scan_time", "INTEGER", true, 0, null, 1));
                hashMap.put("i1", new y1.c_2.a_2("i1", "INTEGER", true, 0, null, 1));
                hashMap.put("i2", new y1.c_2.a_2("i2", "INTEGER", true, 0, null, 1));
                hashMap.put("i3", new y1.c_2.a_2("i3", "INTEGER", true, 0, null, 1));
                hashMap.put("l1", new y1.c_2.a_2("l1", "INTEGER", true, 0, null, 1));
                hashMap.put("l2", new y1.c_2.a_2("l2", "INTEGER", true, 0, null, 1));
                hashMap.put("l3", new y1.c_2.a_2("l3", "INTEGER", true, 0, null, 1));
                hashMap.put("s1", new y1.c_2.a_2("s1", "TEXT", true, 0, null, 1));
                hashMap.put("s2", new y1.c_2.a_2("s2", "TEXT", true, 0, null, 1));
                hashMap.put("s3", new y1.c_2.a_2("s3", "TEXT", true, 0, null, 1));
                hashMap.put("oj", new y1.c_2.a_2("oj", "TEXT", true, 0, null, 1));
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(1);
                // Must match the CREATE UNIQUE INDEX statement, including the column order
                // file_path then file_name. Inserting a second row with the same path and name
                // pair violates this index.
                hashSet2.add(new y1.c_2.d_2("index_pdf_file_tb_file_path_file_name", true, Arrays.asList(new String[]{"file_path", "file_name"})));
                y1.c_2 pdf_file_tb = new y1.c_2("pdf_file_tb", hashMap, hashSet, hashSet2);
                // Reads the table as it actually exists in the database so it can be compared with
                // the expected shape above.
                y1.c_2 found = y1.c_2.a(supportSQLiteDatabase, "pdf_file_tb");
                if (pdf_file_tb.equals(found)) {
                    return new j_2.b_2(true, null);
                }
                // The message carries both the expected and the found description so a schema
                // mismatch can be diagnosed.
                return new j_2.b_2(false, "pdf_file_tb(zalrorio.scan.pdf.scanner.free.main.files.media.PDFFileModel).\n Expected:\n" + pdf_file_tb + "\n Found:\n" + found);
            }

            @Override
            public void e(a2.b_2 supportSQLiteDatabase) {
            }
        }, "5a953893abdb50cfb6ff21eed0fa066c", "fce1610e21d277a1dd0b7c5b8be41b58");
        Context context = configuration.b;
        String name = configuration.c;
        // Checked only after the callback is built. A null context aborts creation before any
        // helper is opened.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        a2.c_2.b_2 helperConfiguration = new a2.c_2.b_2(context, name, openHelperCallback, false);
        return configuration.a.a(helperConfiguration);
    }

    @Override
    public g_2 e() {
		return new g_2(this, new HashMap(0), new HashMap(0), "pdf_file_tb");
    }

    @Override
    public PdfFileDao getPdfFileDao() {
        PdfFileDao dao;
        // The unlocked read skips synchronization once the DAO exists; volatile makes a fully
        // built instance visible to other threads.
        if (this.pdfFileDao != null) {
            return this.pdfFileDao;
        }
        synchronized (this) {
            // The second check under the lock stops two threads that both saw null from creating
            // separate DAO instances.
            if (this.pdfFileDao == null) {
                this.pdfFileDao = new PdfFileDao_Impl(this);
            }
            dao = this.pdfFileDao;
        }
        return dao;
    }
}
