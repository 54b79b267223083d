package world.respect.datalayer.db.school

import world.respect.datalayer.school.model.StatusEnum

/**
 * StatusEnum is stored as its ordinal.
 */
class SchoolTypeConverters {

    fun fromStatusEnum(value: StatusEnum): Int = value.ordinal

    fun toStatusEnum(value: Int): StatusEnum = StatusEnum.entries[value]
}
