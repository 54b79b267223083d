package world.respect.datalayer.db.shared.entities

/**
 * One language's value of a text property (lmePropType) of a top parent such as a publication.
 */
data class LangMapEntity(
    val lmeId: Long,
    val lmeTopParentType: TopParentType,
    val lmeTopParentUid1: Long,
    val lmeTopParentUid2: Long,
    val lmePropType: PropType,
    val lmePropFk: Long,
    val lmeLang: String,
    val lmeRegion: String?,
    val lmeValue: String,
) {

    enum class TopParentType {
        OPDS_PUBLICATION
    }

    enum class PropType {
        OPDS_PUB_TITLE, OPDS_PUB_SUBTITLE
    }
}
