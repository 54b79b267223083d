package world.respect.datalayer.db.shared

import com.eygraber.uri.Uri
import io.ktor.http.Url
import kotlin.time.Instant
import world.respect.datalayer.db.shared.entities.LangMapEntity

/**
 * Instants are stored as epoch milliseconds, lists as their items joined by commas, and the lang
 * map enums as their ordinals.
 */
class SharedConverters {

    fun fromUrl(value: Url): String? = value.toString()

    fun toUrl(value: String?): Url? = value?.let { Url(it) }

    fun fromInstant(value: Instant): Long? = value.toEpochMilliseconds()

    fun toInstant(value: Long?): Instant? = value?.let { Instant.fromEpochMilliseconds(it) }

    fun toUri(value: String?): Uri? = value?.let { Uri.parse(it) }

    fun toStringList(value: String?): List<String> =
        if (value.isNullOrEmpty()) emptyList() else value.split(",")

    fun toLangMapTopParentType(value: Int): LangMapEntity.TopParentType =
        LangMapEntity.TopParentType.entries[value]

    fun toLangMapPropType(value: Int): LangMapEntity.PropType = LangMapEntity.PropType.entries[value]
}
