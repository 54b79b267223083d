/*
 * Builds the SQLite schema for bookmarks and OPDS publications by hand and hands out the one
 * BookmarkDao_Impl bound to it. Room calls the open delegate: createAllTables builds the four
 * tables in a new database, and onOpen starts the invalidation tracker. The tracker and
 * dropAllTables share the TABLES list, so a write to any listed table makes Room re-run the
 * queries that observe it. No migrations or schema checks are defined, so only version 1 exists.
 */
package world.respect.datalayer.db.school

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass
import world.respect.datalayer.db.school.daos.BookmarkDao
import world.respect.datalayer.db.school.daos.BookmarkDao_Impl

/**
 * The database that holds the tables BookmarkDao_Impl reads and writes. It is written by hand, so
 * its schema must follow the DAO's SQL. Build it with
 * `Room.databaseBuilder(path) { SchoolDatabase() }.setDriver(BundledSQLiteDriver()).build()`.
 */
class SchoolDatabase : RoomDatabase() {

    /**
     * Built on the first getBookmarkDao call and reused after that; Kotlin's default lazy lock
     * yields a single instance even when first calls run at once.
     */
    private val _bookmarkDao: BookmarkDao by lazy { BookmarkDao_Impl(this) }

    fun getBookmarkDao(): BookmarkDao = _bookmarkDao

    override fun createOpenDelegate(): RoomOpenDelegate = object : RoomOpenDelegate(1, IDENTITY_HASH, IDENTITY_HASH) {
        override fun createAllTables(connection: SQLiteConnection) {
            // The primary key is the pair of hashes, so an upsert with an equal person hash and
            // URL hash replaces the stored row; bUrl allows NULL although BookmarkEntity.bUrl does
            // not.
            connection.execSQL("CREATE TABLE IF NOT EXISTS `BookmarkEntity` (`bPersonUid` TEXT NOT NULL, `bPersonUidHash` INTEGER NOT NULL, `bUrl` TEXT, `bUrlHash` INTEGER NOT NULL, `bStatus` INTEGER NOT NULL, `bLastModified` INTEGER, `bStored` INTEGER, `bAppManifestUrl` TEXT, PRIMARY KEY(`bPersonUidHash`, `bUrlHash`))")
            // A bookmark's bUrlHash is matched against opeUrlHash, and opeMdLanguage holds a
            // comma-joined list.
            connection.execSQL("CREATE TABLE IF NOT EXISTS `OpdsPublicationEntity` (`opeUid` INTEGER NOT NULL, `opeOfeUid` INTEGER NOT NULL, `opeOgeUid` INTEGER NOT NULL, `opeIndex` INTEGER NOT NULL, `opeUrl` TEXT, `opeUrlHash` INTEGER NOT NULL, `opeLastModified` INTEGER NOT NULL, `opeEtag` TEXT, `opeMdIdentifier` TEXT, `opeMdLanguage` TEXT, `opeMdType` TEXT, `opeMdDescription` TEXT, `opeMdNumberOfPages` INTEGER, `opeMdDuration` REAL, PRIMARY KEY(`opeUid`))")
            connection.execSQL("CREATE TABLE IF NOT EXISTS `LangMapEntity` (`lmeId` INTEGER NOT NULL, `lmeTopParentType` INTEGER NOT NULL, `lmeTopParentUid1` INTEGER NOT NULL, `lmeTopParentUid2` INTEGER NOT NULL, `lmePropType` INTEGER NOT NULL, `lmePropFk` INTEGER NOT NULL, `lmeLang` TEXT NOT NULL, `lmeRegion` TEXT, `lmeValue` TEXT NOT NULL, PRIMARY KEY(`lmeId`))")
            // rlePropType is TEXT, while the other enum columns are INTEGER ordinals.
            connection.execSQL("CREATE TABLE IF NOT EXISTS `ReadiumLinkEntity` (`rleId` INTEGER NOT NULL, `rleOpdsParentType` INTEGER NOT NULL, `rleOpdsParentUid` INTEGER NOT NULL, `rlePropType` TEXT NOT NULL, `rlePropFk` INTEGER NOT NULL, `rleIndex` INTEGER NOT NULL, `rleHref` TEXT NOT NULL, `rleRel` TEXT, `rleType` TEXT, `rleTitle` TEXT, `rleTemplated` INTEGER, `rleProperties` TEXT, `rleHeight` INTEGER, `rleWidth` INTEGER, `rleSize` INTEGER, `rleBitrate` REAL, `rleDuration` REAL, `rleLanguage` TEXT, PRIMARY KEY(`rleId`))")
        }

        override fun dropAllTables(connection: SQLiteConnection) {
            TABLES.forEach { connection.execSQL("DROP TABLE IF EXISTS `$it`") }
        }

        override fun onCreate(connection: SQLiteConnection) {}

        // Without this the invalidation tracker never learns of writes, and flows such as
        // getBookmarkStatus never emit again.
        override fun onOpen(connection: SQLiteConnection) {
            internalInitInvalidationTracker(connection)
        }

        override fun onPreMigrate(connection: SQLiteConnection) {}

        override fun onPostMigrate(connection: SQLiteConnection) {}

        // No check is made, so any schema found on open is accepted.
        override fun onValidateSchema(connection: SQLiteConnection): ValidationResult =
            ValidationResult(true, null)
    }

    /**
     * Tracks every table in TABLES; the empty maps mean there are no shadow tables and no views.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, emptyMap(), emptyMap(), *TABLES)

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = emptySet()

    override fun createAutoMigrations(
        autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>,
    ): List<Migration> = emptyList()

    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = emptyMap()

    companion object {
        // Room writes this string into the database it creates and compares it on each later open,
        // so a schema change here needs a new value.
        private const val IDENTITY_HASH = "school-1"

        // Shared by dropAllTables and the tracker, so a table added above must be added here too.
        private val TABLES = arrayOf("BookmarkEntity", "OpdsPublicationEntity", "LangMapEntity", "ReadiumLinkEntity")
    }
}
