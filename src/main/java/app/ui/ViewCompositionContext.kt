package app.ui

import android.content.Context
import app.storage.PrefsStore

/** The theme store: its preferences, namespace and application context. */
class ViewCompositionContext {
    @JvmField
    var prefs: PrefsStore? = null

    @JvmField
    var namespace: String? = null

    @JvmField
    var context: Context? = null
}
