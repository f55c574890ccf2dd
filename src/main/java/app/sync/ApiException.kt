package app.sync

/**
 * A call to the app's server that failed with HTTP status [code] (0 when no request was made).
 * The one class behind the names the callers use: [HttpError] here, `sync.ApiException` and
 * `sync.SyncException` in the markets code, so a catch of any of them sees what is thrown.
 */
class ApiException(message: String, val code: Int) : Exception(message)

/** The insights code's name for [ApiException]. */
typealias HttpError = ApiException
