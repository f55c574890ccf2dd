package `fun`.harshit.keelmoney.markets

import android.app.Application
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import `fun`.harshit.keelmoney.StubServer
import `fun`.harshit.keelmoney.markets.data.Paper
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.robolectric.Robolectric
import java.net.HttpURLConnection
import java.net.URL

/** The stub server for the Markets tests: the app pointed at it, and its test controls. */
object MarketsStub {
    fun start(app: Application) {
        StubServer.start()
        System.setProperty("keel.token", "t1")
        MarketsEnv.init(app)
        MarketsEnv.resolveToken()
        Paper.reset()
        call("POST", "/_stub/reset")
    }

    /**
     * WorkManager, started as Android starts it, through the manifest's androidx.startup provider,
     * which Robolectric does not create. Once per JVM: WorkManager keeps its instance.
     */
    fun startWorkManager() {
        if (!WorkManager.isInitialized()) {
            Robolectric.setupContentProvider(InitializationProvider::class.java, "fun.harshit.keelmoney.androidx-startup")
        }
    }

    fun call(method: String, path: String, body: String? = null): JsonObject {
        val c = URL(StubServer.start() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", "Bearer t1")
        if (body != null) c.doOutput = true
        body?.let { b -> c.outputStream.use { it.write(b.toByteArray()) } }
        return Json.parseToJsonElement(c.inputStream.bufferedReader().readText()).jsonObject
    }
}
