/*
 * Reads OpdsParentType back from its stored ordinal; an unknown ordinal throws.
 */
package world.respect.datalayer.db.school.opds

class OpdsTypeConverters {

    fun toOpdsTopParentType(value: Int): OpdsParentType = OpdsParentType.entries[value]
}
