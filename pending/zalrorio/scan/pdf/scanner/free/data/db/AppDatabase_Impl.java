package zalrorio.scan.pdf.scanner.free.data.db;

import app.data.dao.DaoFactory;
import app.data.dao.DatabaseHandle;
import app.data.dao.DocDao;
import app.data.dao.FileDao;
import app.data.dao.FileDao_Impl;
import app.data.dao.ScanRecordDao;
import app.database.dao.FolderDaoImpl;
import app.pack.DocDaoImpl;

import O1.h_2;
import O1.k_2;
import O1.l_2;

import provider.DaoProvider;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Declares three tables, fol, doc and fil, and hands out one lazily created DAO of each kind per
 * database instance.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * The three DAO fields are volatile so that a thread reading a non-null value outside the lock
     * sees a fully built object.
     */
    public volatile FolderDaoImpl _scanRecordDao;

    public volatile DocDaoImpl _docDao;

    public volatile FileDao_Impl _fileDao;

    @Override
    public final S1.c_2 e(final O1.b configuration) {
        // The delegate is built before the context check below, so a missing context still fails
        // with IllegalArgumentException rather than later inside the helper.
        final l_2 openHelperDelegate = new l_2(configuration, new l_2.a_2(1) {
            @Override
            public final void a(final T1.a_2 db) {
                db.J("CREATE TABLE IF NOT EXISTS `fol` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dirPath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `displayName` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `lastEditTime` INTEGER NOT NULL, `pinnedTime` INTEGER, `i1` INTEGER NOT NULL, `i2` INTEGER NOT NULL, `i3` INTEGER NOT NULL, `l1` INTEGER NOT NULL, `l2` INTEGER NOT NULL, `l3` INTEGER NOT NULL, `s1` TEXT NOT NULL, `s2` TEXT NOT NULL, `s3` TEXT NOT NULL, `oj` TEXT NOT NULL)");
                db.J("CREATE TABLE IF NOT EXISTS `doc` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dirPath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `displayName` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `lastEditTime` INTEGER NOT NULL, `pinnedTime` INTEGER, `pdfPageSizeType` TEXT NOT NULL, `pdfPageOrientationType` TEXT NOT NULL, `i1` INTEGER NOT NULL, `i2` INTEGER NOT NULL, `i3` INTEGER NOT NULL, `l1` INTEGER NOT NULL, `l2` INTEGER NOT NULL, `l3` INTEGER NOT NULL, `s1` TEXT NOT NULL, `s2` TEXT NOT NULL, `s3` TEXT NOT NULL, `oj` TEXT NOT NULL)");
                db.J("CREATE TABLE IF NOT EXISTS `fil` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dirPath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `displayName` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `lastEditTime` INTEGER NOT NULL, `pageOrder` INTEGER NOT NULL, `note` TEXT NOT NULL, `cropData` TEXT, `filterData` TEXT, `ocrResult` TEXT, `aiFileType` TEXT NOT NULL, `i1` INTEGER NOT NULL, `i2` INTEGER NOT NULL, `i3` INTEGER NOT NULL, `l1` INTEGER NOT NULL, `l2` INTEGER NOT NULL, `l3` INTEGER NOT NULL, `s1` TEXT NOT NULL, `s2` TEXT NOT NULL, `s3` TEXT NOT NULL, `oj` TEXT NOT NULL)");
                db.J("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash written here must equal the first string passed after the delegate at
                // the end of e. If a table definition changes and only one of the two is updated,
                // the stored and expected values no longer match. INSERT OR REPLACE keeps a single
                // row with id 42 even if this runs again.
                db.J("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a116679162c26817b133fe929d132fec')");
            }

            @Override
            public final void b(final T1.a_2 db) {
                db.J("DROP TABLE IF EXISTS `fol`");
                db.J("DROP TABLE IF EXISTS `doc`");
                db.J("DROP TABLE IF EXISTS `fil`");
                // All three tables are dropped before callbacks are walked. getClass on a null
                // entry throws NullPointerException, and a non-k_2.b entry throws
                // ClassCastException.
                if (AppDatabase_Impl.this.f != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.f.size(); _i < _size; _i++) {
                        // registered callbacks have no work for this event
                        ((k_2.b) AppDatabase_Impl.this.f.get(_i)).getClass();
                    }
                }
            }

            @Override
            public final void c() {
                if (AppDatabase_Impl.this.f != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.f.size(); _i < _size; _i++) {
                        // registered callbacks have no work for this event
                        ((k_2.b) AppDatabase_Impl.this.f.get(_i)).getClass();
                    }
                }
            }

            @Override
            public final void d(final T1.a_2 db) {
                // a is set first, then j runs, then every registered callback receives the same
                // handle. Callbacks therefore run only after both earlier steps.
                AppDatabase_Impl.this.a = db;
                AppDatabase_Impl.this.j(db);
                if (AppDatabase_Impl.this.f != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.f.size(); _i < _size; _i++) {
                        ((k_2.b) AppDatabase_Impl.this.f.get(_i)).a(db);
                    }
                }
            }

            @Override
            public final void e(final T1.a_2 db) {
                Q1.b.a(db);
            }

            @Override
            public final l_2.b f(final T1.a_2 db) {
                // The capacity 17 equals the column count of fol. doc adds pdfPageSizeType and
                // pdfPageOrientationType for 19. fil has 12 named columns plus the same ten i, l,
                // s and oj columns, for 22.
                final HashMap<String, Q1.c_2.a_2> _columnsFol = new HashMap<String, Q1.c_2.a_2>(17);
                // Each entry must agree with the CREATE TABLE statement for fol in name, type and
                // nullability. pinnedTime is the only entry here with false, matching the only
                // column created without NOT NULL.
                _columnsFol.put("id", new Q1.c_2.a_2(1, "id", "INTEGER", null, true, 1));
                _columnsFol.put("dirPath", new Q1.c_2.a_2(0, "dirPath", "TEXT", null, true, 1));
                _columnsFol.put("fileName", new Q1.c_2.a_2(0, "fileName", "TEXT", null, true, 1));
                _columnsFol.put("displayName", new Q1.c_2.a_2(0, "displayName", "TEXT", null, true, 1));
                _columnsFol.put("createTime", new Q1.c_2.a_2(0, "createTime", "INTEGER", null, true, 1));
                _columnsFol.put("lastEditTime", new Q1.c_2.a_2(0, "lastEditTime", "INTEGER", null, true, 1));
                _columnsFol.put("pinnedTime", new Q1.c_2.a_2(0, "pinnedTime", "INTEGER", null, false, 1));
                _columnsFol.put("i1", new Q1.c_2.a_2(0, "i1", "INTEGER", null, true, 1));
                _columnsFol.put("i2", new Q1.c_2.a_2(0, "i2", "INTEGER", null, true, 1));
                _columnsFol.put("i3", new Q1.c_2.a_2(0, "i3", "INTEGER", null, true, 1));
                _columnsFol.put("l1", new Q1.c_2.a_2(0, "l1", "INTEGER", null, true, 1));
                _columnsFol.put("l2", new Q1.c_2.a_2(0, "l2", "INTEGER", null, true, 1));
                _columnsFol.put("l3", new Q1.c_2.a_2(0, "l3", "INTEGER", null, true, 1));
                _columnsFol.put("s1", new Q1.c_2.a_2(0, "s1", "TEXT", null, true, 1));
                _columnsFol.put("s2", new Q1.c_2.a_2(0, "s2", "TEXT", null, true, 1));
                _columnsFol.put("s3", new Q1.c_2.a_2(0, "s3", "TEXT", null, true, 1));
                _columnsFol.put("oj", new Q1.c_2.a_2(0, "oj", "TEXT", null, true, 1));
                // No foreign keys or indices are declared. Adding either to a CREATE TABLE
                // statement without listing it here makes the comparison fail.
                final HashSet _foreignKeysFol = new HashSet(0);
                final HashSet _indicesFol = new HashSet(0);
                final Q1.c_2 _infoFol = new Q1.c_2("fol", _columnsFol, _foreignKeysFol, _indicesFol);
                final Q1.c_2 _existingFol = Q1.c_2.a(db, "fol");
                // Tables are checked in the order fol, doc, fil. The first mismatch returns at
                // once, so later tables are not compared. The message names the table, its model
                // class, and both the expected and found definitions.
                if (!_infoFol.equals(_existingFol)) {
                    return new l_2.b(false, "fol(zalrorio.scan.pdf.scanner.free.data.model.AiFolder).\n"
                            + " Expected:\n" + _infoFol + "\n"
                            + " Found:\n" + _existingFol);
                }
                final HashMap<String, Q1.c_2.a_2> _columnsDoc = new HashMap<String, Q1.c_2.a_2>(19);
                _columnsDoc.put("id", new Q1.c_2.a_2(1, "id", "INTEGER", null, true, 1));
                _columnsDoc.put("dirPath", new Q1.c_2.a_2(0, "dirPath", "TEXT", null, true, 1));
                _columnsDoc.put("fileName", new Q1.c_2.a_2(0, "fileName", "TEXT", null, true, 1));
                _columnsDoc.put("displayName", new Q1.c_2.a_2(0, "displayName", "TEXT", null, true, 1));
                _columnsDoc.put("createTime", new Q1.c_2.a_2(0, "createTime", "INTEGER", null, true, 1));
                _columnsDoc.put("lastEditTime", new Q1.c_2.a_2(0, "lastEditTime", "INTEGER", null, true, 1));
                _columnsDoc.put("pinnedTime", new Q1.c_2.a_2(0, "pinnedTime", "INTEGER", null, false, 1));
                _columnsDoc.put("pdfPageSizeType", new Q1.c_2.a_2(0, "pdfPageSizeType", "TEXT", null, true, 1));
                _columnsDoc.put("pdfPageOrientationType", new Q1.c_2.a_2(0, "pdfPageOrientationType", "TEXT", null, true, 1));
                _columnsDoc.put("i1", new Q1.c_2.a_2(0, "i1", "INTEGER", null, true, 1));
                _columnsDoc.put("i2", new Q1.c_2.a_2(0, "i2", "INTEGER", null, true, 1));
                _columnsDoc.put("i3", new Q1.c_2.a_2(0, "i3", "INTEGER", null, true, 1));
                _columnsDoc.put("l1", new Q1.c_2.a_2(0, "l1", "INTEGER", null, true, 1));
                _columnsDoc.put("l2", new Q1.c_2.a_2(0, "l2", "INTEGER", null, true, 1));
                _columnsDoc.put("l3", new Q1.c_2.a_2(0, "l3", "INTEGER", null, true, 1));
                _columnsDoc.put("s1", new Q1.c_2.a_2(0, "s1", "TEXT", null, true, 1));
                _columnsDoc.put("s2", new Q1.c_2.a_2(0, "s2", "TEXT", null, true, 1));
                _columnsDoc.put("s3", new Q1.c_2.a_2(0, "s3", "TEXT", null, true, 1));
                _columnsDoc.put("oj", new Q1.c_2.a_2(0, "oj", "TEXT", null, true, 1));
                final HashSet _foreignKeysDoc = new HashSet(0);
                final HashSet _indicesDoc = new HashSet(0);
                final Q1.c_2 _infoDoc = new Q1.c_2("doc", _columnsDoc, _foreignKeysDoc, _indicesDoc);
                final Q1.c_2 _existingDoc = Q1.c_2.a(db, "doc");
                if (!_infoDoc.equals(_existingDoc)) {
                    return new l_2.b(false, "doc(zalrorio.scan.pdf.scanner.free.data.model.AiDocument).\n"
                            + " Expected:\n" + _infoDoc + "\n"
                            + " Found:\n" + _existingDoc);
                }
                final HashMap<String, Q1.c_2.a_2> _columnsFil = new HashMap<String, Q1.c_2.a_2>(22);
                _columnsFil.put("id", new Q1.c_2.a_2(1, "id", "INTEGER", null, true, 1));
                _columnsFil.put("dirPath", new Q1.c_2.a_2(0, "dirPath", "TEXT", null, true, 1));
                _columnsFil.put("fileName", new Q1.c_2.a_2(0, "fileName", "TEXT", null, true, 1));
                _columnsFil.put("displayName", new Q1.c_2.a_2(0, "displayName", "TEXT", null, true, 1));
                _columnsFil.put("createTime", new Q1.c_2.a_2(0, "createTime", "INTEGER", null, true, 1));
                _columnsFil.put("lastEditTime", new Q1.c_2.a_2(0, "lastEditTime", "INTEGER", null, true, 1));
                _columnsFil.put("pageOrder", new Q1.c_2.a_2(0, "pageOrder", "INTEGER", null, true, 1));
                _columnsFil.put("note", new Q1.c_2.a_2(0, "note", "TEXT", null, true, 1));
                // cropData, filterData and ocrResult carry false because their CREATE TABLE
                // columns lack NOT NULL. Every other fil column is NOT NULL.
                _columnsFil.put("cropData", new Q1.c_2.a_2(0, "cropData", "TEXT", null, false, 1));
                _columnsFil.put("filterData", new Q1.c_2.a_2(0, "filterData", "TEXT", null, false, 1));
                _columnsFil.put("ocrResult", new Q1.c_2.a_2(0, "ocrResult", "TEXT", null, false, 1));
                _columnsFil.put("aiFileType", new Q1.c_2.a_2(0, "aiFileType", "TEXT", null, true, 1));
                _columnsFil.put("i1", new Q1.c_2.a_2(0, "i1", "INTEGER", null, true, 1));
                _columnsFil.put("i2", new Q1.c_2.a_2(0, "i2", "INTEGER", null, true, 1));
                _columnsFil.put("i3", new Q1.c_2.a_2(0, "i3", "INTEGER", null, true, 1));
                _columnsFil.put("l1", new Q1.c_2.a_2(0, "l1", "INTEGER", null, true, 1));
                _columnsFil.put("l2", new Q1.c_2.a_2(0, "l2", "INTEGER", null, true, 1));
                _columnsFil.put("l3", new Q1.c_2.a_2(0, "l3", "INTEGER", null, true, 1));
                _columnsFil.put("s1", new Q1.c_2.a_2(0, "s1", "TEXT", null, true, 1));
                _columnsFil.put("s2", new Q1.c_2.a_2(0, "s2", "TEXT", null, true, 1));
                _columnsFil.put("s3", new Q1.c_2.a_2(0, "s3", "TEXT", null, true, 1));
                _columnsFil.put("oj", new Q1.c_2.a_2(0, "oj", "TEXT", null, true, 1));
                final HashSet _foreignKeysFil = new HashSet(0);
                final HashSet _indicesFil = new HashSet(0);
                final Q1.c_2 _infoFil = new Q1.c_2("fil", _columnsFil, _foreignKeysFil, _indicesFil);
                final Q1.c_2 _existingFil = Q1.c_2.a(db, "fil");
                if (!_infoFil.equals(_existingFil)) {
                    return new l_2.b(false, "fil(zalrorio.scan.pdf.scanner.free.data.model.AiFile).\n"
                            + " Expected:\n" + _infoFil + "\n"
                            + " Found:\n" + _existingFil);
                }
                // Reached only when all three tables match their expected definitions.
                return new l_2.b(true, null);
            }
        }, "a116679162c26817b133fe929d132fec", "44bc93d08c4f140e787f500d188e4f62");
        final Context context = configuration.b;
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final S1.c_2.b _sqliteConfig = new S1.c_2.b(context, configuration.c, openHelperDelegate, false);
        return configuration.a.a(_sqliteConfig);
    }

    @Override
    public final h_2 d() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only these three table names are passed. The shadow table and view maps stay empty
        // because nothing here defines either.
        return new h_2(this, _shadowTablesMap, _viewTables, "fol","doc","fil");
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> h() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Each DAO interface maps to an empty list. A new DAO interface needs its own key here.
        _typeConvertersMap.put(ScanRecordDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(DocDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(FileDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final Set<Class<? extends P1.a_2>> g() {
        // Returned empty, so g gives callers nothing to apply.
        final HashSet<Class<? extends P1.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends P1.a_2>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public final List f() {
        // Always an empty list.
        return Arrays.asList(new P1.b[0]);
    }

    @Override
    public final ScanRecordDao scanRecordDao() {
        if (_scanRecordDao != null) {
            return _scanRecordDao;
        } else {
            // Locking on this means that when several threads race, only one FolderDaoImpl is
            // created and all of them get it.
            synchronized(this) {
                if(_scanRecordDao == null) {
                    // All four fields are wired before the object is published to _scanRecordDao,
                    // so no thread can get a partly wired DAO through the fast path.
                    final FolderDaoImpl folderDao = new FolderDaoImpl();
                    folderDao.database = this;
                    folderDao.entityInserter = new DatabaseHandle(this);
                    folderDao.stateProvider = new DaoFactory(this);
                    folderDao.deleterSource = new DaoProvider(this, 2);
                    _scanRecordDao = folderDao;
                }
                return _scanRecordDao;
            }
        }
    }

    @Override
    public final DocDao docDao() {
        if (_docDao != null) {
            return _docDao;
        } else {
            // The null check is repeated inside the lock because another thread may have created
            // the DAO between the first check and acquiring the lock.
            synchronized(this) {
                if(_docDao == null) {
                    _docDao = new DocDaoImpl(this);
                }
                return _docDao;
            }
        }
    }

    @Override
    public final FileDao fileDao() {
        if (_fileDao != null) {
            return _fileDao;
        } else {
            synchronized(this) {
                if(_fileDao == null) {
                    _fileDao = new FileDao_Impl(this);
                }
                return _fileDao;
            }
        }
    }
}
