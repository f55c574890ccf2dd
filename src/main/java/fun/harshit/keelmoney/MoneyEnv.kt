/*
 * Holds the Application and builds shared identity, API client and store from it on first use;
 * init must run before any of these is read, or app throws.
 */
package `fun`.harshit.keelmoney

import android.app.Application

import app.sync.ApiClient
import sync.Identity
import sync.Store

import java.io.File

internal object MoneyEnv {
    lateinit var app: Application
        private set
    fun init(a: Application) { app = a }
    val identity: Identity by lazy { Identity(app) }
    /**
     * The token is read through the lambda whenever ApiClient calls it, not once at construction.
     */
    val api: ApiClient by lazy { ApiClient({ identity.token() }, File(app.cacheDir, "api")) }
    val store: Store by lazy { Store(app, "money") }
    val token: String? get() = identity.token()
    fun resolveToken(): Boolean = identity.resolveToken()
}
