/*
 * Defines a version-1 Room schema of three tables, `fol`, `doc` and `fil`, checks an existing
 * database file against it, and hands out one lazily built DAO object per accessor. Room calls
 * createOpenHelper to get the SQLite helper, whose delegate creates the tables on a fresh file,
 * can drop them, and compares the live columns with the expected ones when it validates the
 * schema. On every open the delegate stores the connection and starts the invalidation tracker
 * before user callbacks run, so observers of the three tracked tables work from the first query.
 * The three DAO getters share `this` as their lock and cache each instance in a volatile field.
 */
package zalrorio.scan.pdf.scanner.free.data.db;

import app.data.dao.DaoFactory;
import app.data.dao.DatabaseHandle;
import app.data.dao.DocDao;
import app.data.dao.FileDao;
import app.data.dao.FileDao_Impl;
import app.data.dao.ScanRecordDao;
import app.database.dao.FolderDaoImpl;
import app.pack.DocDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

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
 * Concrete database class whose schema text in createAllTables and expected columns in
 * onValidateSchema must stay in step: editing a column in only one of the two makes validation
 * report a mismatch on the next open.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Cached DAO returned by scanRecordDao; null until the first call, then set once under the
     * lock and never replaced.
     */
    public volatile FolderDaoImpl _scanRecordDao;

    /**
     * Cached DAO returned by docDao, built on first use with this database and then reused.
     */
    public volatile DocDaoImpl _docDao;

    /**
     * Cached DAO returned by fileDao, built on first use with this database and then reused.
     */
    public volatile FileDao_Impl _fileDao;

    /**
     * Builds the helper Room uses to open the file; the delegate supplies schema creation,
     * dropping, open hooks and validation, while the two strings passed after it are the identity
     * hashes Room compares with the value stored in room_master_table.
     */
    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
        // The 1 given to the delegate is the schema version; the file's version is compared
        // against it to decide between creating, migrating or simply opening.
        final RoomOpenHelper openHelperDelegate = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public final void createAllTables(final SupportSQLiteDatabase db) {
                // Each table uses an autoincrementing integer `id` as its only key; every column
                // is NOT NULL except `pinnedTime` here and in `doc`, and `cropData`, `filterData`
                // and `ocrResult` in `fil`.
                db.execSQL("CREATE TABLE IF NOT EXISTS `fol` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dirPath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `displayName` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `lastEditTime` INTEGER NOT NULL, `pinnedTime` INTEGER, `i1` INTEGER NOT NULL, `i2` INTEGER NOT NULL, `i3` INTEGER NOT NULL, `l1` INTEGER NOT NULL, `l2` INTEGER NOT NULL, `l3` INTEGER NOT NULL, `s1` TEXT NOT NULL, `s2` TEXT NOT NULL, `s3` TEXT NOT NULL, `oj` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `doc` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dirPath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `displayName` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `lastEditTime` INTEGER NOT NULL, `pinnedTime` INTEGER, `pdfPageSizeType` TEXT NOT NULL, `pdfPageOrientationType` TEXT NOT NULL, `i1` INTEGER NOT NULL, `i2` INTEGER NOT NULL, `i3` INTEGER NOT NULL, `l1` INTEGER NOT NULL, `l2` INTEGER NOT NULL, `l3` INTEGER NOT NULL, `s1` TEXT NOT NULL, `s2` TEXT NOT NULL, `s3` TEXT NOT NULL, `oj` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `fil` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `dirPath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `displayName` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `lastEditTime` INTEGER NOT NULL, `pageOrder` INTEGER NOT NULL, `note` TEXT NOT NULL, `cropData` TEXT, `filterData` TEXT, `ocrResult` TEXT, `aiFileType` TEXT NOT NULL, `i1` INTEGER NOT NULL, `i2` INTEGER NOT NULL, `i3` INTEGER NOT NULL, `l1` INTEGER NOT NULL, `l2` INTEGER NOT NULL, `l3` INTEGER NOT NULL, `s1` TEXT NOT NULL, `s2` TEXT NOT NULL, `s3` TEXT NOT NULL, `oj` TEXT NOT NULL)");
                // room_master_table holds one row whose identity_hash must equal the first hash
                // passed to RoomOpenHelper below; INSERT OR REPLACE keeps a single row with key 42
                // even if this runs again.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a116679162c26817b133fe929d132fec')");
            }

            // Removes all three tables; Room calls this when it rebuilds the database instead of
            // migrating, after which createAllTables recreates them empty.
            @Override
            public final void dropAllTables(final SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `fol`");
                db.execSQL("DROP TABLE IF EXISTS `doc`");
                db.execSQL("DROP TABLE IF EXISTS `fil`");
                // All three tables are dropped before callbacks are walked. getClass on a null
                // entry throws NullPointerException, and a non-Callback entry throws
                // ClassCastException.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        // registered callbacks have no work for this event
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).getClass();
                    }
                }
            }

            // Runs once, right after createAllTables on a new file.
            @Override
            public final void onCreate(final SupportSQLiteDatabase db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        // registered callbacks have no work for this event
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).getClass();
                    }
                }
            }

            // Called on every open, after creation or migration.
            @Override
            public final void onOpen(final SupportSQLiteDatabase db) {
                // The connection must be stored and the tracker set up before callbacks run,
                // because a callback may query or observe tables through this database.
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(db);
                    }
                }
            }

            // Runs before any migration so that triggers which would fire on the old schema are
            // removed first.
            @Override
            public final void onPreMigrate(final SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Builds the expected shape of each table and compares it with what TableInfo.read
            // finds in the file, checking `fol`, then `doc`, then `fil`, and returning at the
            // first table that differs.
            @Override
            public final RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                // The capacity of 17 equals the number of columns in `fol`; the maps below use 19
                // and 22, the column counts of `doc` and `fil`.
                final HashMap<String, TableInfo.Column> _columnsFol = new HashMap<String, TableInfo.Column>(17);
                // Column arguments are name, SQL type, not-null flag, position in the primary key
                // (1 only for `id`, 0 for all others), default value and a source marker; none of
                // the columns declares a default.
                _columnsFol.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsFol.put("dirPath", new TableInfo.Column("dirPath", "TEXT", true, 0, null, 1));
                _columnsFol.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, 1));
                _columnsFol.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, 1));
                _columnsFol.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                _columnsFol.put("lastEditTime", new TableInfo.Column("lastEditTime", "INTEGER", true, 0, null, 1));
                // Nullable, matching the column in the CREATE TABLE statement that lacks NOT NULL;
                // marking it not-null here would fail validation for every existing file.
                _columnsFol.put("pinnedTime", new TableInfo.Column("pinnedTime", "INTEGER", false, 0, null, 1));
                _columnsFol.put("i1", new TableInfo.Column("i1", "INTEGER", true, 0, null, 1));
                _columnsFol.put("i2", new TableInfo.Column("i2", "INTEGER", true, 0, null, 1));
                _columnsFol.put("i3", new TableInfo.Column("i3", "INTEGER", true, 0, null, 1));
                _columnsFol.put("l1", new TableInfo.Column("l1", "INTEGER", true, 0, null, 1));
                _columnsFol.put("l2", new TableInfo.Column("l2", "INTEGER", true, 0, null, 1));
                _columnsFol.put("l3", new TableInfo.Column("l3", "INTEGER", true, 0, null, 1));
                _columnsFol.put("s1", new TableInfo.Column("s1", "TEXT", true, 0, null, 1));
                _columnsFol.put("s2", new TableInfo.Column("s2", "TEXT", true, 0, null, 1));
                _columnsFol.put("s3", new TableInfo.Column("s3", "TEXT", true, 0, null, 1));
                _columnsFol.put("oj", new TableInfo.Column("oj", "TEXT", true, 0, null, 1));
                // No table has foreign keys or indices, so both sets are empty and any index added
                // to the file directly would make the comparison fail.
                final HashSet _foreignKeysFol = new HashSet(0);
                final HashSet _indicesFol = new HashSet(0);
                final TableInfo _infoFol = new TableInfo("fol", _columnsFol, _foreignKeysFol, _indicesFol);
                final TableInfo _existingFol = TableInfo.read(db, "fol");
                // A mismatch returns a failed result whose message names the table and entity
                // class and prints both the expected and the found table description.
                if (!_infoFol.equals(_existingFol)) {
                    return new RoomOpenHelper.ValidationResult(false, "fol(zalrorio.scan.pdf.scanner.free.data.model.AiFolder).\n"
                            + " Expected:\n" + _infoFol + "\n"
                            + " Found:\n" + _existingFol);
                }
                final HashMap<String, TableInfo.Column> _columnsDoc = new HashMap<String, TableInfo.Column>(19);
                _columnsDoc.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsDoc.put("dirPath", new TableInfo.Column("dirPath", "TEXT", true, 0, null, 1));
                _columnsDoc.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, 1));
                _columnsDoc.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, 1));
                _columnsDoc.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                _columnsDoc.put("lastEditTime", new TableInfo.Column("lastEditTime", "INTEGER", true, 0, null, 1));
                _columnsDoc.put("pinnedTime", new TableInfo.Column("pinnedTime", "INTEGER", false, 0, null, 1));
                _columnsDoc.put("pdfPageSizeType", new TableInfo.Column("pdfPageSizeType", "TEXT", true, 0, null, 1));
                _columnsDoc.put("pdfPageOrientationType", new TableInfo.Column("pdfPageOrientationType", "TEXT", true, 0, null, 1));
                _columnsDoc.put("i1", new TableInfo.Column("i1", "INTEGER", true, 0, null, 1));
                _columnsDoc.put("i2", new TableInfo.Column("i2", "INTEGER", true, 0, null, 1));
                _columnsDoc.put("i3", new TableInfo.Column("i3", "INTEGER", true, 0, null, 1));
                _columnsDoc.put("l1", new TableInfo.Column("l1", "INTEGER", true, 0, null, 1));
                _columnsDoc.put("l2", new TableInfo.Column("l2", "INTEGER", true, 0, null, 1));
                _columnsDoc.put("l3", new TableInfo.Column("l3", "INTEGER", true, 0, null, 1));
                _columnsDoc.put("s1", new TableInfo.Column("s1", "TEXT", true, 0, null, 1));
                _columnsDoc.put("s2", new TableInfo.Column("s2", "TEXT", true, 0, null, 1));
                _columnsDoc.put("s3", new TableInfo.Column("s3", "TEXT", true, 0, null, 1));
                _columnsDoc.put("oj", new TableInfo.Column("oj", "TEXT", true, 0, null, 1));
                final HashSet _foreignKeysDoc = new HashSet(0);
                final HashSet _indicesDoc = new HashSet(0);
                final TableInfo _infoDoc = new TableInfo("doc", _columnsDoc, _foreignKeysDoc, _indicesDoc);
                final TableInfo _existingDoc = TableInfo.read(db, "doc");
                if (!_infoDoc.equals(_existingDoc)) {
                    return new RoomOpenHelper.ValidationResult(false, "doc(zalrorio.scan.pdf.scanner.free.data.model.AiDocument).\n"
                            + " Expected:\n" + _infoDoc + "\n"
                            + " Found:\n" + _existingDoc);
                }
                final HashMap<String, TableInfo.Column> _columnsFil = new HashMap<String, TableInfo.Column>(22);
                _columnsFil.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsFil.put("dirPath", new TableInfo.Column("dirPath", "TEXT", true, 0, null, 1));
                _columnsFil.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, 1));
                _columnsFil.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, 1));
                _columnsFil.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                _columnsFil.put("lastEditTime", new TableInfo.Column("lastEditTime", "INTEGER", true, 0, null, 1));
                _columnsFil.put("pageOrder", new TableInfo.Column("pageOrder", "INTEGER", true, 0, null, 1));
                _columnsFil.put("note", new TableInfo.Column("note", "TEXT", true, 0, null, 1));
                // `cropData`, `filterData` and `ocrResult` are the only nullable columns of `fil`.
                _columnsFil.put("cropData", new TableInfo.Column("cropData", "TEXT", false, 0, null, 1));
                _columnsFil.put("filterData", new TableInfo.Column("filterData", "TEXT", false, 0, null, 1));
                _columnsFil.put("ocrResult", new TableInfo.Column("ocrResult", "TEXT", false, 0, null, 1));
                _columnsFil.put("aiFileType", new TableInfo.Column("aiFileType", "TEXT", true, 0, null, 1));
                _columnsFil.put("i1", new TableInfo.Column("i1", "INTEGER", true, 0, null, 1));
                _columnsFil.put("i2", new TableInfo.Column("i2", "INTEGER", true, 0, null, 1));
                _columnsFil.put("i3", new TableInfo.Column("i3", "INTEGER", true, 0, null, 1));
                _columnsFil.put("l1", new TableInfo.Column("l1", "INTEGER", true, 0, null, 1));
                _columnsFil.put("l2", new TableInfo.Column("l2", "INTEGER", true, 0, null, 1));
                _columnsFil.put("l3", new TableInfo.Column("l3", "INTEGER", true, 0, null, 1));
                _columnsFil.put("s1", new TableInfo.Column("s1", "TEXT", true, 0, null, 1));
                _columnsFil.put("s2", new TableInfo.Column("s2", "TEXT", true, 0, null, 1));
                _columnsFil.put("s3", new TableInfo.Column("s3", "TEXT", true, 0, null, 1));
                _columnsFil.put("oj", new TableInfo.Column("oj", "TEXT", true, 0, null, 1));
                final HashSet _foreignKeysFil = new HashSet(0);
                final HashSet _indicesFil = new HashSet(0);
                final TableInfo _infoFil = new TableInfo("fil", _columnsFil, _foreignKeysFil, _indicesFil);
                final TableInfo _existingFil = TableInfo.read(db, "fil");
                if (!_infoFil.equals(_existingFil)) {
                    return new RoomOpenHelper.ValidationResult(false, "fil(zalrorio.scan.pdf.scanner.free.data.model.AiFile).\n"
                            + " Expected:\n" + _infoFil + "\n"
                            + " Found:\n" + _existingFil);
                }
                // Reached only when all three tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "a116679162c26817b133fe929d132fec", "44bc93d08c4f140e787f500d188e4f62");
        // A configuration without a Context cannot build the SQLite helper, so this fails fast
        // with an IllegalArgumentException instead of failing later inside the factory.
        final Context context = configuration.context;
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // Bundles the context, the database file name from the configuration and the delegate
        // above into the helper configuration.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(context, configuration.name, openHelperDelegate, false, false);
        // The factory from the configuration decides which SQLite helper implementation is
        // returned.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Tracks changes to the three tables by name so that observers registered on `fol`, `doc` or
     * `fil` are told after writes; no shadow tables or views exist, so both maps stay empty.
     */
    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "fol","doc","fil");
    }

    /**
     * Maps each DAO type to the converters it needs; every list is empty, so none of the three
     * requires a type converter.
     */
    @Override
    protected final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ScanRecordDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(DocDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(FileDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    /**
     * No automatic migrations exist, so no migration specs are required and the returned set is
     * empty.
     */
    @Override
    public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    /**
     * Returns an empty list because schema version 1 has nothing to migrate from.
     */
    @Override
    public final List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList(new Migration[0]);
    }

    /**
     * Double-checked lazy creation: the unlocked read of the volatile field returns fast once set,
     * and the second check inside the lock stops two threads from each building an instance.
     */
    @Override
    public final ScanRecordDao scanRecordDao() {
        if (_scanRecordDao != null) {
            return _scanRecordDao;
        } else {
            synchronized(this) {
                if(_scanRecordDao == null) {
                    // All fields of the new object are filled before it is written to the volatile
                    // field, so a thread that reads a non-null field sees a fully configured DAO.
                    final FolderDaoImpl folderDao = new FolderDaoImpl();
                    folderDao.database = this;
                    folderDao.entityInserter = new DatabaseHandle(this);
                    folderDao.stateProvider = new DaoFactory(this);
                    // The integer argument is passed as given; its meaning lives in DaoProvider.
                    folderDao.deleterSource = new DaoProvider(this, 2);
                    _scanRecordDao = folderDao;
                }
                return _scanRecordDao;
            }
        }
    }

    /**
     * Same locked lazy creation as scanRecordDao, but the DAO takes only this database in its
     * constructor.
     */
    @Override
    public final DocDao docDao() {
        if (_docDao != null) {
            return _docDao;
        } else {
            synchronized(this) {
                if(_docDao == null) {
                    _docDao = new DocDaoImpl(this);
                }
                return _docDao;
            }
        }
    }

    /**
     * Same locked lazy creation; repeated calls return the one instance stored in the field.
     */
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
