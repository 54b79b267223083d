/*
 * Checks each BookmarkDao call against an empty in-memory SchoolDatabase. Bookmarks go in through
 * upsert. Publication, title and link rows are inserted with raw SQL by execute, because the DAO
 * has no call that writes them. storePublication inserts one publication at URL hash 10 and
 * returns the OpdsPublicationEntities the DAO should rebuild from those rows, so only a bookmark
 * with hash 10 gets a publication.
 */
package world.respect.datalayer.db.school.daos

import androidx.room.Room
import androidx.room.useWriterConnection
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import com.eygraber.uri.Uri
import io.ktor.http.Url
import kotlin.time.Instant
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import world.respect.datalayer.db.school.SchoolDatabase
import world.respect.datalayer.db.school.adapters.OpdsPublicationEntities
import world.respect.datalayer.db.school.entities.BookmarkEntity
import world.respect.datalayer.db.school.opds.OpdsParentType
import world.respect.datalayer.db.school.opds.entities.OpdsPublicationEntity
import world.respect.datalayer.db.school.opds.entities.ReadiumLinkEntity
import world.respect.datalayer.db.shared.entities.LangMapEntity
import world.respect.datalayer.school.model.StatusEnum

class BookmarkDaoTest {

    /**
     * JUnit 5 makes a new instance for each test method, so each test gets its own empty database,
     * which close() closes afterwards.
     */
    private val db = Room.inMemoryDatabaseBuilder { SchoolDatabase() }
        .setDriver(BundledSQLiteDriver())
        .build()

    private val dao = db.getBookmarkDao()

    /**
     * urlHash is passed in rather than derived from the URL, so tests choose 10 for the bookmark
     * that must meet storePublication's row.
     */
    private fun bookmark(
        name: String,
        urlHash: Long,
        status: StatusEnum = StatusEnum.ACTIVE,
        lastModified: Long = 1_000,
        personUid: String = PERSON,
    ) = BookmarkEntity(
        personUid, personUid.hashCode().toLong(), Url("https://school.example.org/$name"), urlHash,
        status, Instant.fromEpochMilliseconds(lastModified), Instant.fromEpochMilliseconds(5_000),
        Url("https://school.example.org/manifest.json"),
    )

    /**
     * Binds args at 1-based positions: an Int is widened to Long, and any other non-null value
     * goes in as its toString, so an enum is stored by name.
     */
    private suspend fun execute(sql: String, vararg args: Any?) = db.useWriterConnection { transactor ->
        transactor.usePrepared(sql) { stmt ->
            args.forEachIndexed { i, arg ->
                when (arg) {
                    null -> stmt.bindNull(i + 1)
                    is Long -> stmt.bindLong(i + 1, arg)
                    is Int -> stmt.bindLong(i + 1, arg.toLong())
                    else -> stmt.bindText(i + 1, arg.toString())
                }
            }
            stmt.step()
        }
    }

    /** A publication at the URL hash 10, with one title and one link. */
    private suspend fun storePublication(): OpdsPublicationEntities {
        execute(
            "INSERT INTO OpdsPublicationEntity (opeUid, opeOfeUid, opeOgeUid, opeIndex, opeUrl, opeUrlHash, " +
                "opeLastModified, opeMdIdentifier, opeMdLanguage) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
            100L, 7L, 8L, 0, "https://school.example.org/a", 10L, 4_000L, "urn:isbn:1", "en,fr",
        )
        // lmeTopParentUid1 = 100 ties this title to the publication's opeUid; the enums go in as
        // ordinals.
        execute(
            "INSERT INTO LangMapEntity (lmeId, lmeTopParentType, lmeTopParentUid1, lmeTopParentUid2, lmePropType, " +
                "lmePropFk, lmeLang, lmeValue) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
            1L, LangMapEntity.TopParentType.OPDS_PUBLICATION.ordinal, 100L, 0L,
            LangMapEntity.PropType.OPDS_PUB_TITLE.ordinal, 0L, "en", "Lesson A",
        )
        // rlePropType is passed as the enum, so it is stored by name; rleTemplated 0 is expected
        // back as false.
        execute(
            "INSERT INTO ReadiumLinkEntity (rleId, rleOpdsParentType, rleOpdsParentUid, rlePropType, rlePropFk, " +
                "rleIndex, rleHref, rleRel, rleTemplated) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
            2L, OpdsParentType.OPDS_PUBLICATION.ordinal, 100L, ReadiumLinkEntity.PropertyType.OPDS_PUB_LINKS, 0L,
            0, "a.html", "self,alternate", 0,
        )
        // Columns left out of the inserts are expected back as null, or as an empty list for
        // rleLanguage.
        return OpdsPublicationEntities(
            OpdsPublicationEntity(
                100, 7, 8, 0, Url("https://school.example.org/a"), 10, 4_000, null, Uri.parse("urn:isbn:1"),
                listOf("en", "fr"), null, null, null, null,
            ),
            listOf(
                LangMapEntity(
                    1, LangMapEntity.TopParentType.OPDS_PUBLICATION, 100, 0, LangMapEntity.PropType.OPDS_PUB_TITLE,
                    0, "en", null, "Lesson A",
                ),
            ),
            listOf(
                ReadiumLinkEntity(
                    2, OpdsParentType.OPDS_PUBLICATION, 100, ReadiumLinkEntity.PropertyType.OPDS_PUB_LINKS, 0, 0,
                    "a.html", listOf("self", "alternate"), null, null, false, null, null, null, null, null, null,
                    emptyList(),
                ),
            ),
        )
    }

    @AfterEach
    fun close() = db.close()

    @Test
    fun upsertReplacesTheSamePersonAndUrl(): Unit = runBlocking {
        dao.upsert(listOf(bookmark("a", 10)))
        val later = bookmark("a", 10, StatusEnum.DELETED, 2_000)
        dao.upsert(listOf(later))
        // An empty list must leave the stored row as it is.
        dao.upsert(emptyList())

        // With includeDeleted true the DELETED replacement is returned, and a single row shows
        // that the second upsert replaced the first.
        assertEquals(listOf(later), dao.list(PERSON, true, StatusEnum.ACTIVE).map { it.bookmark })
    }

    @Test
    fun getBookmarkStatusEmitsAgainAfterAWrite(): Unit = runBlocking {
        val url = "https://school.example.org/a"
        val values = Channel<Boolean>(Channel.UNLIMITED)
        // The channel is unbounded, so the collector never waits on send.
        val collector = launch { dao.getBookmarkStatus(PERSON, url, StatusEnum.ACTIVE).collect { values.send(it) } }
        // The table is still empty, so the first value is false.
        assertFalse(values.receive())

        dao.upsert(listOf(bookmark("a", 10)))

        // Skips false values until the write shows up, and fails after 5,000 ms if the flow never
        // runs again.
        withTimeout(5_000) { while (!values.receive()) Unit }
        // Without this, runBlocking would wait on the endless collector.
        collector.cancel()
    }

    @Test
    fun listFiltersByStatusOrdersByLastModifiedAndJoinsPublications(): Unit = runBlocking {
        val withPublication = bookmark("a", 10, lastModified = 3_000)
        val deleted = bookmark("b", 20, StatusEnum.DELETED, 1_000)
        val plain = bookmark("c", 30, lastModified = 2_000)
        // This row has the same URL hash 10 but another person hash, so it is a separate row that
        // must not appear in PERSON's lists.
        dao.upsert(listOf(withPublication, deleted, plain, bookmark("a", 10, personUid = "other")))
        val publication = storePublication()

        // The DELETED row is dropped, and rows come in ascending bLastModified: 2,000, then 3,000.
        assertEquals(listOf(plain, withPublication), dao.list(PERSON, false, StatusEnum.ACTIVE).map { it.bookmark })
        val all = dao.list(PERSON, true, StatusEnum.ACTIVE)
        assertEquals(listOf(deleted, plain, withPublication), all.map { it.bookmark })
        // Only hash 10 equals the publication's opeUrlHash.
        assertEquals(listOf(null, null, publication), all.map { it.publication })
    }

    @Test
    fun findBookmarksWithMissingPublicationSkipsThoseWithOne(): Unit = runBlocking {
        val missing = bookmark("b", 20)
        dao.upsert(listOf(bookmark("a", 10), missing))
        storePublication()

        // Hash 10 has a publication, so only hash 20 remains.
        assertEquals(listOf(missing), dao.findBookmarksWithMissingPublication(PERSON).map { it.bookmark })
    }

    @Test
    fun getBookmarkLastModifiedGivesStoredMillisOrNull(): Unit = runBlocking {
        dao.upsert(listOf(bookmark("a", 10, lastModified = 1_234)))

        assertEquals(1_234L, dao.getBookmarkLastModified(PERSON, 10))
        assertNull(dao.getBookmarkLastModified(PERSON, 99))
    }

    @Test
    fun findByUidListMatchesUrlHashes(): Unit = runBlocking {
        val wanted = bookmark("b", 20)
        dao.upsert(listOf(bookmark("a", 10), wanted))

        // Hash 99 matches nothing, and an empty uid list gives an empty result.
        assertEquals(listOf(wanted), dao.findByUidList(listOf(20, 99)).map { it.bookmark })
        assertEquals(emptyList<Any>(), dao.findByUidList(emptyList()))
    }

    @Test
    fun listRejectsStoredValuesItCannotConvert(): Unit = runBlocking {
        dao.upsert(listOf(bookmark("a", 10)))
        storePublication()
        // UNKNOWN is not a PropertyType name, so loading the link fails.
        execute("UPDATE ReadiumLinkEntity SET rlePropType = ?", "UNKNOWN")
        assertThrows<IllegalArgumentException> { runBlocking { dao.list(PERSON, true, StatusEnum.ACTIVE) } }

        // Raw SQL can store a NULL bUrl, which BookmarkEntity cannot hold.
        execute(
            "INSERT INTO BookmarkEntity (bPersonUid, bPersonUidHash, bUrl, bUrlHash, bStatus, bLastModified, " +
                "bStored, bAppManifestUrl) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
            PERSON, PERSON.hashCode().toLong(), null, 20L, StatusEnum.ACTIVE.ordinal, 1_000L, 1_000L,
            "https://school.example.org/manifest.json",
        )
        // Removes the bad link so that the next failure comes from the NULL bUrl row.
        execute("DELETE FROM ReadiumLinkEntity")
        assertThrows<IllegalStateException> { runBlocking { dao.list(PERSON, true, StatusEnum.ACTIVE) } }
    }

    private companion object {
        const val PERSON = "person-1"
    }
}
