/*
 * Runs each BookmarkDao call once against a throwaway in-memory SchoolDatabase and prints what it
 * returns. A local helper builds two bookmarks of one person, and one upsert stores both. They are
 * then read back by status, list, missing publication, last-modified time and URL hash. No
 * publication rows are written, so every bookmark returned carries a null publication.
 */
package world.respect.example

import androidx.room.Room
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import io.ktor.http.Url
import kotlin.time.Instant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import world.respect.datalayer.db.school.SchoolDatabase
import world.respect.datalayer.db.school.entities.BookmarkEntity
import world.respect.datalayer.school.model.StatusEnum

/**
 * Stores two bookmarks of one person, one active and one deleted, and prints what each of the
 * BookmarkDao's calls returns.
 */
fun main() = runBlocking {
    val db = Room.inMemoryDatabaseBuilder { SchoolDatabase() }
        .setDriver(BundledSQLiteDriver())
        .build()
    val dao = db.getBookmarkDao()
    val personUid = "person-1"
    val manifestUrl = Url("https://school.example.org/app/manifest.json")
    // Both keys are String.hashCode widened to Long, and together they form the table's primary
    // key; bStored is set equal to bLastModified.
    fun bookmark(url: String, status: StatusEnum, lastModified: Long) = BookmarkEntity(
        bPersonUid = personUid,
        bPersonUidHash = personUid.hashCode().toLong(),
        bUrl = Url(url),
        bUrlHash = url.hashCode().toLong(),
        bStatus = status,
        bLastModified = Instant.fromEpochMilliseconds(lastModified),
        bStored = Instant.fromEpochMilliseconds(lastModified),
        bAppManifestUrl = manifestUrl,
    )
    val active = bookmark("https://school.example.org/lessons/1.json", StatusEnum.ACTIVE, 1_000)
    val deleted = bookmark("https://school.example.org/lessons/2.json", StatusEnum.DELETED, 2_000)

    dao.upsert(listOf(active, deleted))
    println("upsert: stored ${active.bUrl} (ACTIVE) and ${deleted.bUrl} (DELETED)")
    // first() takes the flow's current value and stops collecting, so the stored ACTIVE bookmark
    // gives true.
    println("getBookmarkStatus(${active.bUrl}, ACTIVE): " +
        dao.getBookmarkStatus(personUid, active.bUrl.toString(), StatusEnum.ACTIVE).first())
    // Going by BookmarkDaoTest, false lists only lessons/1, while true adds lessons/2, ordered by
    // bLastModified with 1,000 before 2,000.
    println("list(includeDeleted = false): " +
        dao.list(personUid, false, StatusEnum.ACTIVE).map { it.bookmark.bUrl })
    println("list(includeDeleted = true): " +
        dao.list(personUid, true, StatusEnum.ACTIVE).map { it.bookmark.bUrl })
    println("findBookmarksWithMissingPublication: " +
        dao.findBookmarksWithMissingPublication(personUid).map { it.bookmark.bUrl })
    // Takes the URL hash, not the URL.
    println("getBookmarkLastModified(${deleted.bUrl}): " +
        dao.getBookmarkLastModified(personUid, deleted.bUrlHash))
    println("findByUidList([${active.bUrlHash}]): " +
        dao.findByUidList(listOf(active.bUrlHash)).map { it.bookmark.bUrl })
    db.close()
}
