/*
 * Stores and reads bookmark rows for a person and a URL through Room, and loads with each bookmark
 * the publication row and child rows that share its URL hash. Writes go through one insert adapter
 * that replaces rows on conflict. `getBookmarkStatus` returns a Flow that re-runs its query when
 * the `BookmarkEntity` table changes. The list queries step their result twice. The first pass
 * collects each `bUrlHash`, then `__fetchRelationshipOpdsPublicationEntity` fills a map from hash
 * to publication, and the second pass builds each `BookmarkEntities` from that map. The
 * publication fetch in turn uses the same collect, reset and fill order to load language-map rows
 * and Readium link rows keyed by each publication's `opeUid`.
 */
package world.respect.datalayer.db.school.daos

import androidx.collection.LongSparseArray
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchLongSparseArray
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.eygraber.uri.Uri

import io.ktor.http.Url

import kotlin.reflect.KClass
import kotlin.time.Instant

import kotlinx.coroutines.flow.Flow

import world.respect.datalayer.db.school.SchoolTypeConverters
import world.respect.datalayer.db.school.adapters.BookmarkEntities
import world.respect.datalayer.db.school.adapters.OpdsPublicationEntities
import world.respect.datalayer.db.school.entities.BookmarkEntity
import world.respect.datalayer.db.school.opds.OpdsParentType
import world.respect.datalayer.db.school.opds.OpdsTypeConverters
import world.respect.datalayer.db.school.opds.entities.OpdsPublicationEntity
import world.respect.datalayer.db.school.opds.entities.ReadiumLinkEntity
import world.respect.datalayer.db.school.opds.entities.ReadiumLinkEntity.PropertyType
import world.respect.datalayer.db.shared.SharedConverters
import world.respect.datalayer.db.shared.entities.LangMapEntity
import world.respect.datalayer.school.model.StatusEnum

/**
 * Implements `BookmarkDao` over one `RoomDatabase`. Each conversion between column values and
 * Kotlin types goes through the three converter instances held as fields, so reads and writes of a
 * column use the same mapping.
 */
@Suppress("UNCHECKED_CAST")
class BookmarkDao_Impl(
    __db: RoomDatabase,
) : BookmarkDao {
    /**
     * Every query and write is run through this database by `performSuspending` or `createFlow`,
     * which supply the connection the statements are prepared on.
     */
    private val __db: RoomDatabase

    /**
     * Built once in `init` and reused by every `upsert` call; it owns the INSERT text and the
     * column-to-placeholder binding.
     */
    private val __insertAdapterOfBookmarkEntity: EntityInsertAdapter<BookmarkEntity>

    /**
     * Converts `Url`, `Instant`, `Uri`, string lists and the `LangMapEntity` enum types to and
     * from column values, in both the write and the read paths.
     */
    private val __sharedConverters: SharedConverters = SharedConverters()

    /**
     * Maps `StatusEnum` to and from the integer stored in `bStatus`, both for writes and for the
     * status filters bound into queries.
     */
    private val __schoolTypeConverters: SchoolTypeConverters = SchoolTypeConverters()

    /**
     * Used only when reading `rleOpdsParentType` back into an `OpdsParentType`.
     */
    private val __opdsTypeConverters: OpdsTypeConverters = OpdsTypeConverters()
    /**
     * The constructor parameter is copied into the field first, so the adapter built below can
     * reach the converter fields, which are already set by their initializers.
     */
    init {
        this.__db = __db
        this.__insertAdapterOfBookmarkEntity = object : EntityInsertAdapter<BookmarkEntity>() {
            // INSERT OR REPLACE makes a row that collides with an existing one on a primary-key or
            // unique constraint replace it, instead of failing, which is what lets `upsert` both
            // add and update.
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `BookmarkEntity` (`bPersonUid`,`bPersonUidHash`,`bUrl`,`bUrlHash`,`bStatus`,`bLastModified`,`bStored`,`bAppManifestUrl`) VALUES (?,?,?,?,?,?,?,?)"

            // Placeholder numbers 1 to 8 follow the column order in `createQuery`. Adding or
            // reordering a column needs both the query and these indexes changed together, or
            // values land in the wrong columns.
            protected override fun  bind(statement: SQLiteStatement, entity: BookmarkEntity) {
                statement.bindText(1, entity.bPersonUid)
                statement.bindLong(2, entity.bPersonUidHash)
                // The URL is stored as text. If the converter yields null, the column is bound to
                // SQL NULL rather than to a string.
                val _tmp: String? = __sharedConverters.fromUrl(entity.bUrl)
                if (_tmp == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmp)
                }
                statement.bindLong(4, entity.bUrlHash)
                // The status is stored as the converter's integer, which is the same mapping
                // `getBookmarkStatus` and `list` use when they bind a status to compare against.
                val _tmp_1: Int = __schoolTypeConverters.fromStatusEnum(entity.bStatus)
                statement.bindLong(5, _tmp_1.toLong())
                // Both timestamps are stored as the converter's Long value, with null from the
                // converter written as SQL NULL. The read paths reject that NULL with an error.
                val _tmp_2: Long? = __sharedConverters.fromInstant(entity.bLastModified)
                if (_tmp_2 == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindLong(6, _tmp_2)
                }
                val _tmp_3: Long? = __sharedConverters.fromInstant(entity.bStored)
                if (_tmp_3 == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindLong(7, _tmp_3)
                }
                // The app manifest URL follows the same text-or-NULL rule as `bUrl`.
                val _tmp_4: String? = __sharedConverters.fromUrl(entity.bAppManifestUrl)
                if (_tmp_4 == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, _tmp_4)
                }
            }
        }
    }

    /**
     * Runs as a write (`isReadOnly` false) inside a transaction, so the whole list is inserted
     * together and an exception from any row ends the transaction before the call returns. An
     * empty list inserts nothing.
     */
    public override suspend fun upsert(bookmarks: List<BookmarkEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfBookmarkEntity.insert(_connection, bookmarks)
    }

    /**
     * Emits whether at least one bookmark matches all three of person, URL text and status.
     * `createFlow` is given the `BookmarkEntity` table name, so the query runs again and emits
     * anew after writes to that table.
     */
    public override  fun getBookmarkStatus(
        personUid: String,
        url: String,
        status: StatusEnum,
    ): Flow<Boolean> {
        // `EXISTS` yields exactly one row holding 0 or 1. The URL is compared as text against
        // `bUrl`, so the caller's string must match the stored form exactly.
        val _sql: String = "\n" +
                "        SELECT EXISTS(\n" +
                "        SELECT 1 FROM BookmarkEntity\n" +
                "         WHERE bPersonUid = ?\n" +
                "           AND bUrl = ?\n" +
                "           AND bStatus = ?\n" +
                "         )\n" +
                "    "
        // `false` means the query is not wrapped in a transaction. The lambda runs on each
        // re-query and prepares and closes its own statement each time.
        return createFlow(__db, false, arrayOf("BookmarkEntity")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, personUid)
                _argIndex = 2
                _stmt.bindText(_argIndex, url)
                _argIndex = 3
                // The status is converted with the same converter as `upsert`, so the bound
                // integer matches what is stored for that status.
                val _tmp: Int = __schoolTypeConverters.fromStatusEnum(status)
                _stmt.bindLong(_argIndex, _tmp.toLong())
                val _result: Boolean
                // The branch without a row falls back to false. With `EXISTS`, a row is always
                // present, so the value comes from column 0.
                if (_stmt.step()) {
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(0).toInt()
                    // Any non-zero value counts as true. For example, a stored match gives 1 and
                    // so true, and no match gives 0 and so false.
                    _result = _tmp_1 != 0
                } else {
                    _result = false
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the person's bookmarks, oldest `bLastModified` first, each paired with its
     * publication when one exists for the same URL hash. Both passes and the relation queries run
     * in one read transaction, so they see the same data.
     */
    public override suspend fun list(
        personUid: String,
        includeDeleted: Boolean,
        activeStatus: StatusEnum,
    ): List<BookmarkEntities> {
        // The second placeholder is the `includeDeleted` flag. With 1, `(1 OR …)` is true for
        // every row and no status filter applies. With 0, only rows whose `bStatus` equals
        // `activeStatus` pass.
        val _sql: String = "\n" +
                "        SELECT *\n" +
                "          FROM BookmarkEntity\n" +
                "         WHERE bPersonUid = ?\n" +
                "           AND (? OR bStatus = ?)\n" +
                "      ORDER BY bLastModified ASC\n" +
                "    "
        return performSuspending(__db, true, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, personUid)
                _argIndex = 2
                // SQLite has no boolean column type here, so the flag is bound as 1 or 0 for the
                // `?` in the OR expression.
                val _tmp: Int = if (includeDeleted) 1 else 0
                _stmt.bindLong(_argIndex, _tmp.toLong())
                _argIndex = 3
                val _tmp_1: Int = __schoolTypeConverters.fromStatusEnum(activeStatus)
                _stmt.bindLong(_argIndex, _tmp_1.toLong())
                // Indexes are looked up by name because the query selects `*`. A column missing
                // from the table makes this throw before any row is read.
                val _columnIndexOfBPersonUid: Int = getColumnIndexOrThrow(_stmt, "bPersonUid")
                val _columnIndexOfBPersonUidHash: Int = getColumnIndexOrThrow(_stmt, "bPersonUidHash")
                val _columnIndexOfBUrl: Int = getColumnIndexOrThrow(_stmt, "bUrl")
                val _columnIndexOfBUrlHash: Int = getColumnIndexOrThrow(_stmt, "bUrlHash")
                val _columnIndexOfBStatus: Int = getColumnIndexOrThrow(_stmt, "bStatus")
                val _columnIndexOfBLastModified: Int = getColumnIndexOrThrow(_stmt, "bLastModified")
                val _columnIndexOfBStored: Int = getColumnIndexOrThrow(_stmt, "bStored")
                val _columnIndexOfBAppManifestUrl: Int = getColumnIndexOrThrow(_stmt, "bAppManifestUrl")
                // The map is keyed by `bUrlHash` with null values for now. Bookmarks that share a
                // hash collapse into one key, so each hash is queried once.
                val _collectionOpdsPublicationEntities: LongSparseArray<OpdsPublicationEntities?> = LongSparseArray()
                // The first pass only gathers keys. Building entities here would happen before the
                // related publications are loaded.
                while (_stmt.step()) {
                    val _key: Long
                    _key = _stmt.getLong(_columnIndexOfBUrlHash)
                    _collectionOpdsPublicationEntities.put(_key, null)
                }
                // Rewinds the statement to its first row so the second pass reads the same rows
                // again. The bound arguments stay in place across a reset.
                _stmt.reset()
                // Replaces the null value of each hash that has a matching
                // `OpdsPublicationEntity`. Hashes with no match keep null.
                __fetchRelationshipOpdsPublicationEntity(_connection, _collectionOpdsPublicationEntities)
                val _result: MutableList<BookmarkEntities> = mutableListOf()
                while (_stmt.step()) {
                    val _item: BookmarkEntities
                    val _tmpBookmark: BookmarkEntity
                    val _tmpBPersonUid: String
                    _tmpBPersonUid = _stmt.getText(_columnIndexOfBPersonUid)
                    val _tmpBPersonUidHash: Long
                    _tmpBPersonUidHash = _stmt.getLong(_columnIndexOfBPersonUidHash)
                    val _tmpBUrl: Url
                    val _tmp_3: String?
                    if (_stmt.isNull(_columnIndexOfBUrl)) {
                        _tmp_3 = null
                    } else {
                        _tmp_3 = _stmt.getText(_columnIndexOfBUrl)
                    }
                    val _tmp_2: Url? = __sharedConverters.toUrl(_tmp_3)
                    if (_tmp_2 == null) {
                        error("Expected NON-NULL 'io.ktor.http.Url', but it was NULL.")
                    } else {
                        _tmpBUrl = _tmp_2
                    }
                    val _tmpBUrlHash: Long
                    _tmpBUrlHash = _stmt.getLong(_columnIndexOfBUrlHash)
                    val _tmpBStatus: StatusEnum
                    val _tmp_5: Int
                    // The stored integer is narrowed to Int and mapped back to the enum by the
                    // same converter used when writing.
                    _tmp_5 = _stmt.getLong(_columnIndexOfBStatus).toInt()
                    _tmpBStatus = __schoolTypeConverters.toStatusEnum(_tmp_5)
                    val _tmpBLastModified: Instant
                    val _tmp_7: Long?
                    if (_stmt.isNull(_columnIndexOfBLastModified)) {
                        _tmp_7 = null
                    } else {
                        _tmp_7 = _stmt.getLong(_columnIndexOfBLastModified)
                    }
                    // Both timestamps must convert to a non-null `Instant`. A NULL column stops
                    // the read with an `IllegalStateException`.
                    val _tmp_6: Instant? = __sharedConverters.toInstant(_tmp_7)
                    if (_tmp_6 == null) {
                        error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
                    } else {
                        _tmpBLastModified = _tmp_6
                    }
                    val _tmpBStored: Instant
                    val _tmp_9: Long?
                    if (_stmt.isNull(_columnIndexOfBStored)) {
                        _tmp_9 = null
                    } else {
                        _tmp_9 = _stmt.getLong(_columnIndexOfBStored)
                    }
                    val _tmp_8: Instant? = __sharedConverters.toInstant(_tmp_9)
                    if (_tmp_8 == null) {
                        error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
                    } else {
                        _tmpBStored = _tmp_8
                    }
                    val _tmpBAppManifestUrl: Url
                    val _tmp_11: String?
                    if (_stmt.isNull(_columnIndexOfBAppManifestUrl)) {
                        _tmp_11 = null
                    } else {
                        _tmp_11 = _stmt.getText(_columnIndexOfBAppManifestUrl)
                    }
                    // `bAppManifestUrl` is also required to be non-null on read, even though the
                    // write path can store NULL for it.
                    val _tmp_10: Url? = __sharedConverters.toUrl(_tmp_11)
                    if (_tmp_10 == null) {
                        error("Expected NON-NULL 'io.ktor.http.Url', but it was NULL.")
                    } else {
                        _tmpBAppManifestUrl = _tmp_10
                    }
                    // Arguments are positional and must follow the constructor's parameter order,
                    // which here matches the column order of the table.
                    _tmpBookmark =
                        BookmarkEntity(_tmpBPersonUid,_tmpBPersonUidHash,_tmpBUrl,_tmpBUrlHash,_tmpBStatus,_tmpBLastModified,_tmpBStored,_tmpBAppManifestUrl)
                    val _tmpOpdsPublicationEntities: OpdsPublicationEntities?
                    val _key_1: Long
                    _key_1 = _stmt.getLong(_columnIndexOfBUrlHash)
                    // Returns the publication filled in by the relation fetch, or null when none
                    // matched. Bookmarks with equal `bUrlHash` receive the same
                    // `OpdsPublicationEntities` instance.
                    _tmpOpdsPublicationEntities = _collectionOpdsPublicationEntities.get(_key_1)
                    _item = BookmarkEntities(_tmpBookmark,_tmpOpdsPublicationEntities)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the person's bookmarks whose `bUrlHash` has no row in `OpdsPublicationEntity`. The
     * SQL has no `ORDER BY`, so row order is whatever SQLite produces.
     */
    public override suspend fun findBookmarksWithMissingPublication(personUid: String): List<BookmarkEntities> {
        // The correlated `NOT EXISTS` compares each publication's `opeUrlHash` with the outer
        // row's `bUrlHash`. A bookmark is kept only when no publication carries its hash.
        val _sql: String = "\n" +
                "        SELECT * \n" +
                "          FROM BookmarkEntity \n" +
                "         WHERE bPersonUid = ?\n" +
                "         AND NOT EXISTS ( \n" +
                "                 SELECT 1\n" +
                "                   FROM OpdsPublicationEntity \n" +
                "                  WHERE opeUrlHash = bUrlHash\n" +
                "             )\n" +
                "    "
        // Read-only, without a transaction, unlike `list`. The bookmark query and the relation
        // query below therefore run as separate reads.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, personUid)
                val _columnIndexOfBPersonUid: Int = getColumnIndexOrThrow(_stmt, "bPersonUid")
                val _columnIndexOfBPersonUidHash: Int = getColumnIndexOrThrow(_stmt, "bPersonUidHash")
                val _columnIndexOfBUrl: Int = getColumnIndexOrThrow(_stmt, "bUrl")
                val _columnIndexOfBUrlHash: Int = getColumnIndexOrThrow(_stmt, "bUrlHash")
                val _columnIndexOfBStatus: Int = getColumnIndexOrThrow(_stmt, "bStatus")
                val _columnIndexOfBLastModified: Int = getColumnIndexOrThrow(_stmt, "bLastModified")
                val _columnIndexOfBStored: Int = getColumnIndexOrThrow(_stmt, "bStored")
                val _columnIndexOfBAppManifestUrl: Int = getColumnIndexOrThrow(_stmt, "bAppManifestUrl")
                val _collectionOpdsPublicationEntities: LongSparseArray<OpdsPublicationEntities?> = LongSparseArray()
                while (_stmt.step()) {
                    val _key: Long
                    _key = _stmt.getLong(_columnIndexOfBUrlHash)
                    _collectionOpdsPublicationEntities.put(_key, null)
                }
                _stmt.reset()
                // With the `NOT EXISTS` filter, the hashes collected here normally have no
                // publication, so the values mostly stay null. The same pairing code as `list` is
                // still used to build the result.
                __fetchRelationshipOpdsPublicationEntity(_connection, _collectionOpdsPublicationEntities)
                val _result: MutableList<BookmarkEntities> = mutableListOf()
                while (_stmt.step()) {
                    val _item: BookmarkEntities
                    val _tmpBookmark: BookmarkEntity
                    val _tmpBPersonUid: String
                    _tmpBPersonUid = _stmt.getText(_columnIndexOfBPersonUid)
                    val _tmpBPersonUidHash: Long
                    _tmpBPersonUidHash = _stmt.getLong(_columnIndexOfBPersonUidHash)
                    val _tmpBUrl: Url
                    val _tmp_1: String?
                    if (_stmt.isNull(_columnIndexOfBUrl)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getText(_columnIndexOfBUrl)
                    }
                    val _tmp: Url? = __sharedConverters.toUrl(_tmp_1)
                    if (_tmp == null) {
                        error("Expected NON-NULL 'io.ktor.http.Url', but it was NULL.")
                    } else {
                        _tmpBUrl = _tmp
                    }
                    val _tmpBUrlHash: Long
                    _tmpBUrlHash = _stmt.getLong(_columnIndexOfBUrlHash)
                    val _tmpBStatus: StatusEnum
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfBStatus).toInt()
                    _tmpBStatus = __schoolTypeConverters.toStatusEnum(_tmp_3)
                    val _tmpBLastModified: Instant
                    val _tmp_5: Long?
                    if (_stmt.isNull(_columnIndexOfBLastModified)) {
                        _tmp_5 = null
                    } else {
                        _tmp_5 = _stmt.getLong(_columnIndexOfBLastModified)
                    }
                    val _tmp_4: Instant? = __sharedConverters.toInstant(_tmp_5)
                    if (_tmp_4 == null) {
                        error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
                    } else {
                        _tmpBLastModified = _tmp_4
                    }
                    val _tmpBStored: Instant
                    val _tmp_7: Long?
                    if (_stmt.isNull(_columnIndexOfBStored)) {
                        _tmp_7 = null
                    } else {
                        _tmp_7 = _stmt.getLong(_columnIndexOfBStored)
                    }
                    val _tmp_6: Instant? = __sharedConverters.toInstant(_tmp_7)
                    if (_tmp_6 == null) {
                        error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
                    } else {
                        _tmpBStored = _tmp_6
                    }
                    val _tmpBAppManifestUrl: Url
                    val _tmp_9: String?
                    if (_stmt.isNull(_columnIndexOfBAppManifestUrl)) {
                        _tmp_9 = null
                    } else {
                        _tmp_9 = _stmt.getText(_columnIndexOfBAppManifestUrl)
                    }
                    val _tmp_8: Url? = __sharedConverters.toUrl(_tmp_9)
                    if (_tmp_8 == null) {
                        error("Expected NON-NULL 'io.ktor.http.Url', but it was NULL.")
                    } else {
                        _tmpBAppManifestUrl = _tmp_8
                    }
                    _tmpBookmark =
                        BookmarkEntity(_tmpBPersonUid,_tmpBPersonUidHash,_tmpBUrl,_tmpBUrlHash,_tmpBStatus,_tmpBLastModified,_tmpBStored,_tmpBAppManifestUrl)
                    val _tmpOpdsPublicationEntities: OpdsPublicationEntities?
                    val _key_1: Long
                    _key_1 = _stmt.getLong(_columnIndexOfBUrlHash)
                    // The lookup gives null for each hash the relation fetch found nothing for,
                    // and that null becomes the publication half of the pair.
                    _tmpOpdsPublicationEntities = _collectionOpdsPublicationEntities.get(_key_1)
                    _item = BookmarkEntities(_tmpBookmark,_tmpOpdsPublicationEntities)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the raw stored Long from `bLastModified`, not an `Instant`. Null means either no
     * matching row or a NULL in that column. Only the first row is read if several match.
     */
    public override suspend fun getBookmarkLastModified(personUid: String, urlHash: Long): Long? {
        val _sql: String = "\n" +
                "        SELECT bLastModified\n" +
                "          FROM BookmarkEntity\n" +
                "         WHERE bPersonUid = ?\n" +
                "           AND bUrlHash = ?\n" +
                "    "
        // A plain read with no transaction, since it runs one statement and reads one value.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, personUid)
                _argIndex = 2
                _stmt.bindLong(_argIndex, urlHash)
                val _result: Long?
                if (_stmt.step()) {
                    val _tmp: Long?
                    if (_stmt.isNull(0)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(0)
                    }
                    _result = _tmp
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Matches each value in `uids` against `bUrlHash`, not against a person id. Rows from every
     * person are returned, each with its related publication as in `list`.
     */
    public override suspend fun findByUidList(uids: List<Long>): List<BookmarkEntities> {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("\n")
        _stringBuilder.append("        SELECT *")
        _stringBuilder.append("\n")
        _stringBuilder.append("          FROM BookmarkEntity")
        _stringBuilder.append("\n")
        _stringBuilder.append("         WHERE bUrlHash IN (")
        // The SQL text depends on the list size, so it is built per call rather than held as a
        // constant. For example, three values produce `IN (?,?,?)`.
        val _inputSize: Int = uids.size
        // Appends one `?` per value, separated by commas, which keeps the values as bound
        // parameters instead of text in the query.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        _stringBuilder.append("\n")
        _stringBuilder.append("    ")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Values are bound in list order starting at 1, so placeholder n gets the element
                // at index n-1. Duplicates are bound again and match the same rows.
                for (_item: Long in uids) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                val _columnIndexOfBPersonUid: Int = getColumnIndexOrThrow(_stmt, "bPersonUid")
                val _columnIndexOfBPersonUidHash: Int = getColumnIndexOrThrow(_stmt, "bPersonUidHash")
                val _columnIndexOfBUrl: Int = getColumnIndexOrThrow(_stmt, "bUrl")
                val _columnIndexOfBUrlHash: Int = getColumnIndexOrThrow(_stmt, "bUrlHash")
                val _columnIndexOfBStatus: Int = getColumnIndexOrThrow(_stmt, "bStatus")
                val _columnIndexOfBLastModified: Int = getColumnIndexOrThrow(_stmt, "bLastModified")
                val _columnIndexOfBStored: Int = getColumnIndexOrThrow(_stmt, "bStored")
                val _columnIndexOfBAppManifestUrl: Int = getColumnIndexOrThrow(_stmt, "bAppManifestUrl")
                // Uses the same two-pass relation loading as `list`: collect `bUrlHash` keys,
                // reset, fetch publications, then build results.
                val _collectionOpdsPublicationEntities: LongSparseArray<OpdsPublicationEntities?> = LongSparseArray()
                while (_stmt.step()) {
                    val _key: Long
                    _key = _stmt.getLong(_columnIndexOfBUrlHash)
                    _collectionOpdsPublicationEntities.put(_key, null)
                }
                _stmt.reset()
                __fetchRelationshipOpdsPublicationEntity(_connection, _collectionOpdsPublicationEntities)
                val _result: MutableList<BookmarkEntities> = mutableListOf()
                while (_stmt.step()) {
                    val _item_1: BookmarkEntities
                    val _tmpBookmark: BookmarkEntity
                    val _tmpBPersonUid: String
                    _tmpBPersonUid = _stmt.getText(_columnIndexOfBPersonUid)
                    val _tmpBPersonUidHash: Long
                    _tmpBPersonUidHash = _stmt.getLong(_columnIndexOfBPersonUidHash)
                    val _tmpBUrl: Url
                    val _tmp_1: String?
                    if (_stmt.isNull(_columnIndexOfBUrl)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getText(_columnIndexOfBUrl)
                    }
                    val _tmp: Url? = __sharedConverters.toUrl(_tmp_1)
                    if (_tmp == null) {
                        error("Expected NON-NULL 'io.ktor.http.Url', but it was NULL.")
                    } else {
                        _tmpBUrl = _tmp
                    }
                    val _tmpBUrlHash: Long
                    _tmpBUrlHash = _stmt.getLong(_columnIndexOfBUrlHash)
                    val _tmpBStatus: StatusEnum
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfBStatus).toInt()
                    _tmpBStatus = __schoolTypeConverters.toStatusEnum(_tmp_3)
                    val _tmpBLastModified: Instant
                    val _tmp_5: Long?
                    if (_stmt.isNull(_columnIndexOfBLastModified)) {
                        _tmp_5 = null
                    } else {
                        _tmp_5 = _stmt.getLong(_columnIndexOfBLastModified)
                    }
                    val _tmp_4: Instant? = __sharedConverters.toInstant(_tmp_5)
                    if (_tmp_4 == null) {
                        error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
                    } else {
                        _tmpBLastModified = _tmp_4
                    }
                    val _tmpBStored: Instant
                    val _tmp_7: Long?
                    if (_stmt.isNull(_columnIndexOfBStored)) {
                        _tmp_7 = null
                    } else {
                        _tmp_7 = _stmt.getLong(_columnIndexOfBStored)
                    }
                    val _tmp_6: Instant? = __sharedConverters.toInstant(_tmp_7)
                    if (_tmp_6 == null) {
                        error("Expected NON-NULL 'kotlin.time.Instant', but it was NULL.")
                    } else {
                        _tmpBStored = _tmp_6
                    }
                    val _tmpBAppManifestUrl: Url
                    val _tmp_9: String?
                    if (_stmt.isNull(_columnIndexOfBAppManifestUrl)) {
                        _tmp_9 = null
                    } else {
                        _tmp_9 = _stmt.getText(_columnIndexOfBAppManifestUrl)
                    }
                    val _tmp_8: Url? = __sharedConverters.toUrl(_tmp_9)
                    if (_tmp_8 == null) {
                        error("Expected NON-NULL 'io.ktor.http.Url', but it was NULL.")
                    } else {
                        _tmpBAppManifestUrl = _tmp_8
                    }
                    _tmpBookmark =
                        BookmarkEntity(_tmpBPersonUid,_tmpBPersonUidHash,_tmpBUrl,_tmpBUrlHash,_tmpBStatus,_tmpBLastModified,_tmpBStored,_tmpBAppManifestUrl)
                    val _tmpOpdsPublicationEntities: OpdsPublicationEntities?
                    val _key_1: Long
                    _key_1 = _stmt.getLong(_columnIndexOfBUrlHash)
                    _tmpOpdsPublicationEntities = _collectionOpdsPublicationEntities.get(_key_1)
                    _item_1 = BookmarkEntities(_tmpBookmark,_tmpOpdsPublicationEntities)
                    _result.add(_item_1)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Appends `LangMapEntity` rows to the list stored under their `lmeTopParentUid1`. The caller
     * must have already put an empty list for every key it wants filled. Keys with no rows keep an
     * empty list.
     */
    private fun __fetchRelationshipLangMapEntity(_connection: SQLiteConnection, _map: LongSparseArray<MutableList<LangMapEntity>>) {
        // Nothing to look up. This also returns before any SQL is prepared.
        if (_map.isEmpty()) {
            return
        }
        // More than 999 keys are split by `recursiveFetchLongSparseArray` into smaller maps, each
        // passed back to this method, so every `IN` list holds at most 999 placeholders. `true`
        // marks the values as collections to be appended to.
        if (_map.size() > 999) {
            recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
                __fetchRelationshipLangMapEntity(_connection, _tmpMap)
            }
            return
        }
        val _stringBuilder: StringBuilder = StringBuilder()
        // The explicit column list fixes each column's position, which is why the indexes below
        // are constants instead of name lookups. This list and those constants must change
        // together.
        _stringBuilder.append("SELECT `lmeId`,`lmeTopParentType`,`lmeTopParentUid1`,`lmeTopParentUid2`,`lmePropType`,`lmePropFk`,`lmeLang`,`lmeRegion`,`lmeValue` FROM `LangMapEntity` WHERE `lmeTopParentUid1` IN (")
        val _inputSize: Int = _map.size()
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // Prepared before the `try`, so a failure while preparing leaves nothing to close. A
        // failure while binding occurs before the `finally` is reached.
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        var _argIndex: Int = 1
        // Placeholders are bound in the map's key order, using `keyAt`, which matches the count
        // from `_map.size()`.
        for (_i in 0 until _map.size()) {
            val _item: Long = _map.keyAt(_i)
            _stmt.bindLong(_argIndex, _item)
            _argIndex++
        }
        try {
            // `getColumnIndex` returns -1 instead of throwing. In that case the method returns
            // early with the lists untouched, and the `finally` still closes the statement.
            val _itemKeyIndex: Int = getColumnIndex(_stmt, "lmeTopParentUid1")
            if (_itemKeyIndex == -1) {
                return
            }
            val _columnIndexOfLmeId: Int = 0
            val _columnIndexOfLmeTopParentType: Int = 1
            val _columnIndexOfLmeTopParentUid1: Int = 2
            val _columnIndexOfLmeTopParentUid2: Int = 3
            val _columnIndexOfLmePropType: Int = 4
            val _columnIndexOfLmePropFk: Int = 5
            val _columnIndexOfLmeLang: Int = 6
            val _columnIndexOfLmeRegion: Int = 7
            val _columnIndexOfLmeValue: Int = 8
            while (_stmt.step()) {
                val _tmpKey: Long
                _tmpKey = _stmt.getLong(_itemKeyIndex)
                // Rows whose parent key is not in this map are skipped. Only keys from this map
                // were bound, so this is a guard for the lookup.
                val _tmpRelation: MutableList<LangMapEntity>? = _map.get(_tmpKey)
                if (_tmpRelation != null) {
                    val _item_1: LangMapEntity
                    val _tmpLmeId: Long
                    _tmpLmeId = _stmt.getLong(_columnIndexOfLmeId)
                    val _tmpLmeTopParentType: LangMapEntity.TopParentType
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfLmeTopParentType).toInt()
                    // The top-parent type and the property type are stored as integers and mapped
                    // back through the shared converters.
                    _tmpLmeTopParentType = __sharedConverters.toLangMapTopParentType(_tmp)
                    val _tmpLmeTopParentUid1: Long
                    _tmpLmeTopParentUid1 = _stmt.getLong(_columnIndexOfLmeTopParentUid1)
                    val _tmpLmeTopParentUid2: Long
                    _tmpLmeTopParentUid2 = _stmt.getLong(_columnIndexOfLmeTopParentUid2)
                    val _tmpLmePropType: LangMapEntity.PropType
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfLmePropType).toInt()
                    _tmpLmePropType = __sharedConverters.toLangMapPropType(_tmp_1)
                    val _tmpLmePropFk: Long
                    _tmpLmePropFk = _stmt.getLong(_columnIndexOfLmePropFk)
                    val _tmpLmeLang: String
                    _tmpLmeLang = _stmt.getText(_columnIndexOfLmeLang)
                    val _tmpLmeRegion: String?
                    if (_stmt.isNull(_columnIndexOfLmeRegion)) {
                        _tmpLmeRegion = null
                    } else {
                        _tmpLmeRegion = _stmt.getText(_columnIndexOfLmeRegion)
                    }
                    val _tmpLmeValue: String
                    _tmpLmeValue = _stmt.getText(_columnIndexOfLmeValue)
                    _item_1 =
                        LangMapEntity(_tmpLmeId,_tmpLmeTopParentType,_tmpLmeTopParentUid1,_tmpLmeTopParentUid2,_tmpLmePropType,_tmpLmePropFk,_tmpLmeLang,_tmpLmeRegion,_tmpLmeValue)
                    // Appending to the list held in the map mutates the caller's list directly. No
                    // new map entry is created.
                    _tmpRelation.add(_item_1)
                }
            }
        } finally {
            _stmt.close()
        }
    }

    /**
     * Turns the text stored in `rlePropType` back into the matching `PropertyType` constant. For
     * example, "OPDS_PUB_TOC" becomes `PropertyType.OPDS_PUB_TOC`. Matching is exact and
     * case-sensitive.
     */
    private fun __propertyTypeFromString(_value: String): PropertyType = when(_value) {
                "LINK_ALTERNATE" ->     PropertyType.LINK_ALTERNATE

                "LINK_SUB_COLLECTION" ->     PropertyType.LINK_SUB_COLLECTION

                "LINK_CHILDREN" ->     PropertyType.LINK_CHILDREN

                "OPDS_PUB_RESOURCES" ->     PropertyType.OPDS_PUB_RESOURCES

                "OPDS_PUB_LINKS" ->     PropertyType.OPDS_PUB_LINKS

                "OPDS_GROUP_NAVIGATION" ->     PropertyType.OPDS_GROUP_NAVIGATION

                "OPDS_GROUP_LINKS" ->     PropertyType.OPDS_GROUP_LINKS

                "OPDS_FACET_LINKS" ->     PropertyType.OPDS_FACET_LINKS

                "OPDS_FEED_NAVIGATION" ->     PropertyType.OPDS_FEED_NAVIGATION

                "OPDS_FEED_LINKS" ->     PropertyType.OPDS_FEED_LINKS

                "OPDS_PUB_TOC" ->     PropertyType.OPDS_PUB_TOC

                "OPDS_PUB_SUBJECT_LINKS" ->     PropertyType.OPDS_PUB_SUBJECT_LINKS

                "OPDS_PUB_READING_ORDER" ->     PropertyType.OPDS_PUB_READING_ORDER

                "OPDS_PUB_IMAGES" ->     PropertyType.OPDS_PUB_IMAGES

                "READIUM_CONTRIBUTOR" ->     PropertyType.READIUM_CONTRIBUTOR

                "READIUM_SUBJECT_LINKS" ->     PropertyType.READIUM_SUBJECT_LINKS

                else ->     throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
            }

    /**
     * Appends `ReadiumLinkEntity` rows to the list stored under their `rleOpdsParentUid`. It
     * follows the same contract as the language-map fetch: empty maps return at once, maps over
     * 999 keys are split, and pre-created lists are filled in place.
     */
    private fun __fetchRelationshipReadiumLinkEntity(_connection: SQLiteConnection, _map: LongSparseArray<MutableList<ReadiumLinkEntity>>) {
        if (_map.isEmpty()) {
            return
        }
        if (_map.size() > 999) {
            recursiveFetchLongSparseArray(_map, true) { _tmpMap ->
                __fetchRelationshipReadiumLinkEntity(_connection, _tmpMap)
            }
            return
        }
        val _stringBuilder: StringBuilder = StringBuilder()
        // Eighteen columns are selected in a fixed order that matches the constant indexes 0 to 17
        // below.
        _stringBuilder.append("SELECT `rleId`,`rleOpdsParentType`,`rleOpdsParentUid`,`rlePropType`,`rlePropFk`,`rleIndex`,`rleHref`,`rleRel`,`rleType`,`rleTitle`,`rleTemplated`,`rleProperties`,`rleHeight`,`rleWidth`,`rleSize`,`rleBitrate`,`rleDuration`,`rleLanguage` FROM `ReadiumLinkEntity` WHERE `rleOpdsParentUid` IN (")
        val _inputSize: Int = _map.size()
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        var _argIndex: Int = 1
        for (_i in 0 until _map.size()) {
            val _item: Long = _map.keyAt(_i)
            _stmt.bindLong(_argIndex, _item)
            _argIndex++
        }
        try {
            // If the key column is absent, the method returns without touching the lists, and the
            // `finally` closes the statement.
            val _itemKeyIndex: Int = getColumnIndex(_stmt, "rleOpdsParentUid")
            if (_itemKeyIndex == -1) {
                return
            }
            val _columnIndexOfRleId: Int = 0
            val _columnIndexOfRleOpdsParentType: Int = 1
            val _columnIndexOfRleOpdsParentUid: Int = 2
            val _columnIndexOfRlePropType: Int = 3
            val _columnIndexOfRlePropFk: Int = 4
            val _columnIndexOfRleIndex: Int = 5
            val _columnIndexOfRleHref: Int = 6
            val _columnIndexOfRleRel: Int = 7
            val _columnIndexOfRleType: Int = 8
            val _columnIndexOfRleTitle: Int = 9
            val _columnIndexOfRleTemplated: Int = 10
            val _columnIndexOfRleProperties: Int = 11
            val _columnIndexOfRleHeight: Int = 12
            val _columnIndexOfRleWidth: Int = 13
            val _columnIndexOfRleSize: Int = 14
            val _columnIndexOfRleBitrate: Int = 15
            val _columnIndexOfRleDuration: Int = 16
            val _columnIndexOfRleLanguage: Int = 17
            while (_stmt.step()) {
                val _tmpKey: Long
                _tmpKey = _stmt.getLong(_itemKeyIndex)
                val _tmpRelation: MutableList<ReadiumLinkEntity>? = _map.get(_tmpKey)
                if (_tmpRelation != null) {
                    val _item_1: ReadiumLinkEntity
                    val _tmpRleId: Long
                    _tmpRleId = _stmt.getLong(_columnIndexOfRleId)
                    val _tmpRleOpdsParentType: OpdsParentType
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfRleOpdsParentType).toInt()
                    // The parent type is the one column here mapped by `OpdsTypeConverters` rather
                    // than by the shared converters.
                    _tmpRleOpdsParentType = __opdsTypeConverters.toOpdsTopParentType(_tmp)
                    val _tmpRleOpdsParentUid: Long
                    _tmpRleOpdsParentUid = _stmt.getLong(_columnIndexOfRleOpdsParentUid)
                    val _tmpRlePropType: PropertyType
                    val _tmp_1: String
                    // Unlike the other enum columns, the property type is stored as its constant's
                    // name, so it is decoded by `__propertyTypeFromString`.
                    _tmp_1 = _stmt.getText(_columnIndexOfRlePropType)
                    _tmpRlePropType = __propertyTypeFromString(_tmp_1)
                    val _tmpRlePropFk: Long
                    _tmpRlePropFk = _stmt.getLong(_columnIndexOfRlePropFk)
                    val _tmpRleIndex: Int
                    // The stored Long is narrowed to Int for the link's position value.
                    _tmpRleIndex = _stmt.getLong(_columnIndexOfRleIndex).toInt()
                    val _tmpRleHref: String
                    _tmpRleHref = _stmt.getText(_columnIndexOfRleHref)
                    val _tmpRleRel: List<String>
                    val _tmp_2: String?
                    if (_stmt.isNull(_columnIndexOfRleRel)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getText(_columnIndexOfRleRel)
                    }
                    // A NULL column is passed to `toStringList` as null, and the result is
                    // assigned to a non-null `List<String>`.
                    _tmpRleRel = __sharedConverters.toStringList(_tmp_2)
                    val _tmpRleType: String?
                    if (_stmt.isNull(_columnIndexOfRleType)) {
                        _tmpRleType = null
                    } else {
                        _tmpRleType = _stmt.getText(_columnIndexOfRleType)
                    }
                    val _tmpRleTitle: String?
                    if (_stmt.isNull(_columnIndexOfRleTitle)) {
                        _tmpRleTitle = null
                    } else {
                        _tmpRleTitle = _stmt.getText(_columnIndexOfRleTitle)
                    }
                    val _tmpRleTemplated: Boolean?
                    val _tmp_3: Int?
                    if (_stmt.isNull(_columnIndexOfRleTemplated)) {
                        _tmp_3 = null
                    } else {
                        _tmp_3 = _stmt.getLong(_columnIndexOfRleTemplated).toInt()
                    }
                    // Nullable boolean stored as an integer. NULL stays null, 0 becomes false, and
                    // any other value becomes true, so 2 reads as true.
                    _tmpRleTemplated = _tmp_3?.let { it != 0 }
                    val _tmpRleProperties: String?
                    if (_stmt.isNull(_columnIndexOfRleProperties)) {
                        _tmpRleProperties = null
                    } else {
                        _tmpRleProperties = _stmt.getText(_columnIndexOfRleProperties)
                    }
                    val _tmpRleHeight: Int?
                    if (_stmt.isNull(_columnIndexOfRleHeight)) {
                        _tmpRleHeight = null
                    } else {
                        // Height, width and size are nullable integers narrowed from Long. Bitrate
                        // and duration below are nullable doubles.
                        _tmpRleHeight = _stmt.getLong(_columnIndexOfRleHeight).toInt()
                    }
                    val _tmpRleWidth: Int?
                    if (_stmt.isNull(_columnIndexOfRleWidth)) {
                        _tmpRleWidth = null
                    } else {
                        _tmpRleWidth = _stmt.getLong(_columnIndexOfRleWidth).toInt()
                    }
                    val _tmpRleSize: Int?
                    if (_stmt.isNull(_columnIndexOfRleSize)) {
                        _tmpRleSize = null
                    } else {
                        _tmpRleSize = _stmt.getLong(_columnIndexOfRleSize).toInt()
                    }
                    val _tmpRleBitrate: Double?
                    if (_stmt.isNull(_columnIndexOfRleBitrate)) {
                        _tmpRleBitrate = null
                    } else {
                        _tmpRleBitrate = _stmt.getDouble(_columnIndexOfRleBitrate)
                    }
                    val _tmpRleDuration: Double?
                    if (_stmt.isNull(_columnIndexOfRleDuration)) {
                        _tmpRleDuration = null
                    } else {
                        _tmpRleDuration = _stmt.getDouble(_columnIndexOfRleDuration)
                    }
                    val _tmpRleLanguage: List<String>
                    val _tmp_4: String?
                    if (_stmt.isNull(_columnIndexOfRleLanguage)) {
                        _tmp_4 = null
                    } else {
                        _tmp_4 = _stmt.getText(_columnIndexOfRleLanguage)
                    }
                    // Read the same way as `rleRel`: nullable text handed to `toStringList`,
                    // giving a non-null list.
                    _tmpRleLanguage = __sharedConverters.toStringList(_tmp_4)
                    _item_1 =
                        ReadiumLinkEntity(_tmpRleId,_tmpRleOpdsParentType,_tmpRleOpdsParentUid,_tmpRlePropType,_tmpRlePropFk,_tmpRleIndex,_tmpRleHref,_tmpRleRel,_tmpRleType,_tmpRleTitle,_tmpRleTemplated,_tmpRleProperties,_tmpRleHeight,_tmpRleWidth,_tmpRleSize,_tmpRleBitrate,_tmpRleDuration,_tmpRleLanguage)
                    // The link is appended to the list for its parent uid, the same list the
                    // publication fetch later attaches to that publication.
                    _tmpRelation.add(_item_1)
                }
            }
        } finally {
            _stmt.close()
        }
    }

    /**
     * Fills `_map`, which is keyed by URL hash, with each publication whose `opeUrlHash` is a key.
     * Each publication comes with its language maps and links, loaded by `opeUid`. Keys with no
     * publication keep the value they had, which the bookmark queries leave as null.
     */
    private fun __fetchRelationshipOpdsPublicationEntity(_connection: SQLiteConnection, _map: LongSparseArray<OpdsPublicationEntities?>) {
        if (_map.isEmpty()) {
            return
        }
        // Over 999 hashes are split into smaller maps and fetched recursively. `false` marks
        // single values, where a found row replaces the entry instead of being appended.
        if (_map.size() > 999) {
            recursiveFetchLongSparseArray(_map, false) { _tmpMap ->
                __fetchRelationshipOpdsPublicationEntity(_connection, _tmpMap)
            }
            return
        }
        val _stringBuilder: StringBuilder = StringBuilder()
        // Fourteen columns are selected in a fixed order that matches the constant indexes 0 to 13
        // below.
        _stringBuilder.append("SELECT `opeUid`,`opeOfeUid`,`opeOgeUid`,`opeIndex`,`opeUrl`,`opeUrlHash`,`opeLastModified`,`opeEtag`,`opeMdIdentifier`,`opeMdLanguage`,`opeMdType`,`opeMdDescription`,`opeMdNumberOfPages`,`opeMdDuration` FROM `OpdsPublicationEntity` WHERE `opeUrlHash` IN (")
        val _inputSize: Int = _map.size()
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        var _argIndex: Int = 1
        for (_i in 0 until _map.size()) {
            val _item: Long = _map.keyAt(_i)
            _stmt.bindLong(_argIndex, _item)
            _argIndex++
        }
        try {
            // The key column is `opeUrlHash`, the same value the bookmarks carry in `bUrlHash`,
            // which is how the two tables are joined here.
            val _itemKeyIndex: Int = getColumnIndex(_stmt, "opeUrlHash")
            if (_itemKeyIndex == -1) {
                return
            }
            val _columnIndexOfOpeUid: Int = 0
            val _columnIndexOfOpeOfeUid: Int = 1
            val _columnIndexOfOpeOgeUid: Int = 2
            val _columnIndexOfOpeIndex: Int = 3
            val _columnIndexOfOpeUrl: Int = 4
            val _columnIndexOfOpeUrlHash: Int = 5
            val _columnIndexOfOpeLastModified: Int = 6
            val _columnIndexOfOpeEtag: Int = 7
            val _columnIndexOfOpeMdIdentifier: Int = 8
            val _columnIndexOfOpeMdLanguage: Int = 9
            val _columnIndexOfOpeMdType: Int = 10
            val _columnIndexOfOpeMdDescription: Int = 11
            val _columnIndexOfOpeMdNumberOfPages: Int = 12
            val _columnIndexOfOpeMdDuration: Int = 13
            // Child rows hang off `opeUid`, not off the URL hash. These maps therefore use a
            // different key than `_map`, and one URL hash can lead to several uids.
            val _collectionLangMaps: LongSparseArray<MutableList<LangMapEntity>> = LongSparseArray()
            val _collectionLinks: LongSparseArray<MutableList<ReadiumLinkEntity>> = LongSparseArray()
            // The first pass only creates one empty list per `opeUid`. The `containsKey` checks
            // keep a list from being replaced if the same uid is stepped again.
            while (_stmt.step()) {
                val _tmpKey: Long
                _tmpKey = _stmt.getLong(_columnIndexOfOpeUid)
                if (!_collectionLangMaps.containsKey(_tmpKey)) {
                    _collectionLangMaps.put(_tmpKey, mutableListOf())
                }
                val _tmpKey_1: Long
                _tmpKey_1 = _stmt.getLong(_columnIndexOfOpeUid)
                if (!_collectionLinks.containsKey(_tmpKey_1)) {
                    _collectionLinks.put(_tmpKey_1, mutableListOf())
                }
            }
            // The statement is reset before the child fetches run. Those fetches run their own
            // queries on the same connection, then the second pass starts again from the first
            // row.
            _stmt.reset()
            __fetchRelationshipLangMapEntity(_connection, _collectionLangMaps)
            __fetchRelationshipReadiumLinkEntity(_connection, _collectionLinks)
            while (_stmt.step()) {
                val _tmpKey_2: Long
                _tmpKey_2 = _stmt.getLong(_itemKeyIndex)
                // Only hashes present in `_map` get a value. The `IN` filter already limits rows
                // to those keys, so this is a guard.
                if (_map.containsKey(_tmpKey_2)) {
                    val _item_1: OpdsPublicationEntities
                    val _tmpPublication: OpdsPublicationEntity
                    val _tmpOpeUid: Long
                    _tmpOpeUid = _stmt.getLong(_columnIndexOfOpeUid)
                    val _tmpOpeOfeUid: Long
                    _tmpOpeOfeUid = _stmt.getLong(_columnIndexOfOpeOfeUid)
                    val _tmpOpeOgeUid: Long
                    _tmpOpeOgeUid = _stmt.getLong(_columnIndexOfOpeOgeUid)
                    val _tmpOpeIndex: Int
                    _tmpOpeIndex = _stmt.getLong(_columnIndexOfOpeIndex).toInt()
                    val _tmpOpeUrl: Url?
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfOpeUrl)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfOpeUrl)
                    }
                    // `opeUrl` is nullable in this entity, so a NULL or unconvertible value is
                    // kept as null instead of raising an error as `bUrl` does.
                    _tmpOpeUrl = __sharedConverters.toUrl(_tmp)
                    val _tmpOpeUrlHash: Long
                    _tmpOpeUrlHash = _stmt.getLong(_columnIndexOfOpeUrlHash)
                    val _tmpOpeLastModified: Long
                    // The publication's last-modified value stays a plain Long, unlike the
                    // bookmark timestamps, which go through the `Instant` converter.
                    _tmpOpeLastModified = _stmt.getLong(_columnIndexOfOpeLastModified)
                    val _tmpOpeEtag: String?
                    if (_stmt.isNull(_columnIndexOfOpeEtag)) {
                        _tmpOpeEtag = null
                    } else {
                        _tmpOpeEtag = _stmt.getText(_columnIndexOfOpeEtag)
                    }
                    val _tmpOpeMdIdentifier: Uri?
                    val _tmp_1: String?
                    if (_stmt.isNull(_columnIndexOfOpeMdIdentifier)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getText(_columnIndexOfOpeMdIdentifier)
                    }
                    // Identifier and type are parsed into `Uri` objects through the shared
                    // converter, and a NULL column passes null to it.
                    _tmpOpeMdIdentifier = __sharedConverters.toUri(_tmp_1)
                    val _tmpOpeMdLanguage: List<String>
                    val _tmp_2: String?
                    if (_stmt.isNull(_columnIndexOfOpeMdLanguage)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getText(_columnIndexOfOpeMdLanguage)
                    }
                    _tmpOpeMdLanguage = __sharedConverters.toStringList(_tmp_2)
                    val _tmpOpeMdType: Uri?
                    val _tmp_3: String?
                    if (_stmt.isNull(_columnIndexOfOpeMdType)) {
                        _tmp_3 = null
                    } else {
                        _tmp_3 = _stmt.getText(_columnIndexOfOpeMdType)
                    }
                    _tmpOpeMdType = __sharedConverters.toUri(_tmp_3)
                    val _tmpOpeMdDescription: String?
                    if (_stmt.isNull(_columnIndexOfOpeMdDescription)) {
                        _tmpOpeMdDescription = null
                    } else {
                        _tmpOpeMdDescription = _stmt.getText(_columnIndexOfOpeMdDescription)
                    }
                    val _tmpOpeMdNumberOfPages: Int?
                    if (_stmt.isNull(_columnIndexOfOpeMdNumberOfPages)) {
                        _tmpOpeMdNumberOfPages = null
                    } else {
                        _tmpOpeMdNumberOfPages = _stmt.getLong(_columnIndexOfOpeMdNumberOfPages).toInt()
                    }
                    val _tmpOpeMdDuration: Double?
                    if (_stmt.isNull(_columnIndexOfOpeMdDuration)) {
                        _tmpOpeMdDuration = null
                    } else {
                        _tmpOpeMdDuration = _stmt.getDouble(_columnIndexOfOpeMdDuration)
                    }
                    _tmpPublication =
                        OpdsPublicationEntity(_tmpOpeUid,_tmpOpeOfeUid,_tmpOpeOgeUid,_tmpOpeIndex,_tmpOpeUrl,_tmpOpeUrlHash,_tmpOpeLastModified,_tmpOpeEtag,_tmpOpeMdIdentifier,_tmpOpeMdLanguage,_tmpOpeMdType,_tmpOpeMdDescription,_tmpOpeMdNumberOfPages,_tmpOpeMdDuration)
                    val _tmpLangMapsCollection: MutableList<LangMapEntity>
                    val _tmpKey_3: Long
                    _tmpKey_3 = _stmt.getLong(_columnIndexOfOpeUid)
                    // Cannot fail for rows stepped here, because the first pass created a list for
                    // every `opeUid` the statement returns. The check makes that rule explicit.
                    _tmpLangMapsCollection = checkNotNull(_collectionLangMaps.get(_tmpKey_3))
                    val _tmpLinksCollection: MutableList<ReadiumLinkEntity>
                    val _tmpKey_4: Long
                    _tmpKey_4 = _stmt.getLong(_columnIndexOfOpeUid)
                    // The links list comes from the same `opeUid`. It holds every link row whose
                    // `rleOpdsParentUid` equals this publication's uid, or is empty if there are
                    // none.
                    _tmpLinksCollection = checkNotNull(_collectionLinks.get(_tmpKey_4))
                    _item_1 = OpdsPublicationEntities(_tmpPublication,_tmpLangMapsCollection,_tmpLinksCollection)
                    // When several publications share one `opeUrlHash`, each `put` overwrites the
                    // last. For example, two rows with hash 42 leave whichever was stepped later
                    // in the map, and the SQL sets no order.
                    _map.put(_tmpKey_2, _item_1)
                }
            }
        } finally {
            _stmt.close()
        }
    }

    /**
     * Room asks this for type converters that must be supplied from outside.
     */
    public companion object {
        /**
         * Returns an empty list because every converter this class uses is created in its own
         * fields.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
