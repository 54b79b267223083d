package world.respect.datalayer

/**
 * The state of data being loaded.
 */
sealed class DataLoadState<T>

/**
 * The data is still loading.
 */
class DataLoadingState<T> : DataLoadState<T>()
