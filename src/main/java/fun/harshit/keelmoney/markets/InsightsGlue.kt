/*
 * Wires the Insights part to the Markets part's token, API client and key/value store and to its
 * own folders under the app's cache and files folders.
 */
package `fun`.harshit.keelmoney.markets

import android.app.Application

import `fun`.harshit.keelmoney.insights.InsightsEnv

import java.io.File

object InsightsGlue {
    fun install(app: Application) {
        InsightsEnv.install(
            token = { MarketsEnv.token },
            cacheDir = { insightsCacheDir(app) },
            dataDir = { insightsFilesDir(app) },
            transport = { MarketsEnv.api },
            kvGet = { MarketsEnv.kvGet(it) },
            kvPut = { k, v -> putKv(k, v) },
        )
    }

    fun insightsCacheDir(app: Application): File = File(app.cacheDir, "insights")

    fun insightsFilesDir(app: Application): File = File(app.filesDir, "insights")

    fun putKv(key: String, value: String) = MarketsEnv.kvPut(key, value)
}
