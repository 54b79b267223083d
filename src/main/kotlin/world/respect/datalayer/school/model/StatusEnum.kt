/*
 * Bookmark status, stored as its ordinal: ACTIVE is 0 and DELETED is 1.
 */
package world.respect.datalayer.school.model

enum class StatusEnum {
    ACTIVE, DELETED
}
