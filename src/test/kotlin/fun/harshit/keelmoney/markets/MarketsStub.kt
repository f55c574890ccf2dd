package `fun`.harshit.keelmoney.markets

import android.app.Application
import `fun`.harshit.keelmoney.StubServer
import `fun`.harshit.keelmoney.markets.data.Paper
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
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

    fun call(method: String, path: String, body: String? = null): JsonObject {
        val c = URL(StubServer.start() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", "Bearer t1")
        if (body != null) c.doOutput = true
        body?.let { b -> c.outputStream.use { it.write(b.toByteArray()) } }
        return Json.parseToJsonElement(c.inputStream.bufferedReader().readText()).jsonObject
    }
}
