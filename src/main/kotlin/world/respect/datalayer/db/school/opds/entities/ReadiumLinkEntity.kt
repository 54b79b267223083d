/*
 * Holds one stored link row, owned by the feed or publication that rleOpdsParentType and
 * rleOpdsParentUid name.
 */
package world.respect.datalayer.db.school.opds.entities

import world.respect.datalayer.db.school.opds.OpdsParentType

/**
 * A link of an OPDS feed or publication; rlePropType tells which of the parent's properties holds it.
 */
data class ReadiumLinkEntity(
    val rleId: Long,
    val rleOpdsParentType: OpdsParentType,
    val rleOpdsParentUid: Long,
    val rlePropType: PropertyType,
    val rlePropFk: Long,
    val rleIndex: Int,
    val rleHref: String,
    val rleRel: List<String>,
    val rleType: String?,
    val rleTitle: String?,
    val rleTemplated: Boolean?,
    val rleProperties: String?,
    val rleHeight: Int?,
    val rleWidth: Int?,
    val rleSize: Int?,
    val rleBitrate: Double?,
    val rleDuration: Double?,
    val rleLanguage: List<String>,
) {

    /**
     * Read back from the TEXT column by constant name, so renaming a constant leaves older rows
     * unreadable, while reordering the constants does not; BookmarkDaoTest expects
     * IllegalArgumentException for an unknown name.
     */
    enum class PropertyType {
        LINK_ALTERNATE,
        LINK_SUB_COLLECTION,
        LINK_CHILDREN,
        OPDS_PUB_RESOURCES,
        OPDS_PUB_LINKS,
        OPDS_GROUP_NAVIGATION,
        OPDS_GROUP_LINKS,
        OPDS_FACET_LINKS,
        OPDS_FEED_NAVIGATION,
        OPDS_FEED_LINKS,
        OPDS_PUB_TOC,
        OPDS_PUB_SUBJECT_LINKS,
        OPDS_PUB_READING_ORDER,
        OPDS_PUB_IMAGES,
        READIUM_CONTRIBUTOR,
        READIUM_SUBJECT_LINKS,
    }
}
