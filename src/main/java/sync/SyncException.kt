package sync

/**
 * The markets code's names for [app.sync.ApiException]: one class, so that a catch sees what is
 * thrown.
 */
typealias ApiException = app.sync.ApiException
typealias SyncException = app.sync.ApiException
