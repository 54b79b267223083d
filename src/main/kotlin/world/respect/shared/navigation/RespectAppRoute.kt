package world.respect.shared.navigation

import kotlinx.serialization.Serializable

/**
 * The base for the fully-typed routes of the app.
 */
//Will require Serializable on every route
@Serializable
sealed interface RespectAppRoute
