package app.ui

/**
 * The call suspends until showSnackbar returns, and the result comes back untyped.
 */
suspend fun requestJob(owner: MessageSender, path: String, tag: String): Any {
    return owner.hostState.showSnackbar(path, tag)
}
