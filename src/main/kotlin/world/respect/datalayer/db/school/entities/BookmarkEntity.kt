package world.respect.datalayer.db.school.entities

import io.ktor.http.Url
import kotlin.time.Instant
import world.respect.datalayer.school.model.StatusEnum

/**
 * One person's bookmark of one URL, keyed by the hashes of both.
 */
data class BookmarkEntity(
    val bPersonUid: String,
    val bPersonUidHash: Long,
    val bUrl: Url,
    val bUrlHash: Long,
    val bStatus: StatusEnum,
    val bLastModified: Instant,
    val bStored: Instant,
    val bAppManifestUrl: Url,
)
