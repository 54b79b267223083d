/*
 * Immutable screen state holding a list of bookmarks and the load state of an OPDS publication.
 */
package world.respect.shared.viewmodel.bookmark

import world.respect.datalayer.DataLoadState
import world.respect.datalayer.DataLoadingState
import world.respect.datalayer.school.model.Bookmark
import world.respect.lib.opds.model.OpdsPublication

/**
 * Default values give an empty list and a loading state before any data arrives.
 */
data class BookmarkListUiState(
    val bookmarks: List<Bookmark> = emptyList(),

    val app: DataLoadState<OpdsPublication> = DataLoadingState(),
)
