/*
 * Declares the bookmark calls that SchoolDatabase hands out through BookmarkDao_Impl.
 */
package world.respect.datalayer.db.school.daos

import kotlinx.coroutines.flow.Flow
import world.respect.datalayer.db.school.adapters.BookmarkEntities
import world.respect.datalayer.db.school.entities.BookmarkEntity
import world.respect.datalayer.school.model.StatusEnum

/**
 * A person's bookmarks, each with the OPDS publication that its URL points at, if one is stored.
 */
interface BookmarkDao {

    suspend fun upsert(bookmarks: List<BookmarkEntity>)

    /**
     * Returns a Flow, so it emits again after the bookmark table changes; the other calls return
     * once.
     */
    fun getBookmarkStatus(personUid: String, url: String, status: StatusEnum): Flow<Boolean>

    suspend fun list(
        personUid: String,
        includeDeleted: Boolean,
        activeStatus: StatusEnum,
    ): List<BookmarkEntities>

    suspend fun findBookmarksWithMissingPublication(personUid: String): List<BookmarkEntities>

    /**
     * Gives bLastModified as epoch milliseconds, or null when no row matches.
     */
    suspend fun getBookmarkLastModified(personUid: String, urlHash: Long): Long?

    suspend fun findByUidList(uids: List<Long>): List<BookmarkEntities>
}
