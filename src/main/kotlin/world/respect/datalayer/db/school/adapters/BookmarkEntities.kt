package world.respect.datalayer.db.school.adapters

import world.respect.datalayer.db.school.entities.BookmarkEntity

/**
 * A bookmark with the publication whose URL hash equals its own, or null when none is stored.
 */
data class BookmarkEntities(
    val bookmark: BookmarkEntity,
    val publication: OpdsPublicationEntities?,
)
