package world.respect.datalayer.db.school.adapters

import world.respect.datalayer.db.school.opds.entities.OpdsPublicationEntity
import world.respect.datalayer.db.school.opds.entities.ReadiumLinkEntity
import world.respect.datalayer.db.shared.entities.LangMapEntity

/**
 * A publication with its language maps and links, both keyed by its opeUid.
 */
data class OpdsPublicationEntities(
    val publication: OpdsPublicationEntity,
    val langMaps: List<LangMapEntity>,
    val links: List<ReadiumLinkEntity>,
)
