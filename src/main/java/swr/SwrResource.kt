package swr

/** The insights screens' other name for [app.sync.SwrState]. */
typealias SwrResource<T> = app.sync.SwrState<T>
