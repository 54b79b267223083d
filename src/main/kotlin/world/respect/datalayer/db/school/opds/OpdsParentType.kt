/*
 * Tells whether a stored link belongs to a feed or a publication.
 */
package world.respect.datalayer.db.school.opds

enum class OpdsParentType {
    OPDS_FEED, OPDS_PUBLICATION
}
