package app.ui

/**
 * The call suspends until hostState.a returns, and the result comes back untyped.
 */
suspend fun requestJob(owner: PanelState, path: String, tag: String): Any {
    return owner.hostState.a(H.u1_2(3, path, tag, false))
}
