/*
 * Holds one stored publication row; opeMdLanguage is read from comma-joined text.
 */
package world.respect.datalayer.db.school.opds.entities

import com.eygraber.uri.Uri
import io.ktor.http.Url

/**
 * A bookmark's bUrlHash is compared with opeUrlHash to attach this publication.
 */
data class OpdsPublicationEntity(
    val opeUid: Long,
    val opeOfeUid: Long,
    val opeOgeUid: Long,
    val opeIndex: Int,
    val opeUrl: Url?,
    val opeUrlHash: Long,
    val opeLastModified: Long,
    val opeEtag: String?,
    val opeMdIdentifier: Uri?,
    val opeMdLanguage: List<String>,
    val opeMdType: Uri?,
    val opeMdDescription: String?,
    val opeMdNumberOfPages: Int?,
    val opeMdDuration: Double?,
)
