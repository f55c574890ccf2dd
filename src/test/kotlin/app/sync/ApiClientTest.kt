/*
 * Checks ApiClient against a local HTTP server that records the Authorization header it receives;
 * each test sets the server's status and body before calling. The client finds the server through
 * the keel.server system property, which stop clears. The tests cover the bearer header, a 503
 * answered from the earlier reply for the same path while the client reports offline, and how a
 * 401 or a non-JSON body fails.
 */
package app.sync

import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.IOException
import java.net.InetSocketAddress

class ApiClientTest {
    @get:Rule val tmp = TemporaryFolder()
    private var status = 200
    private var reply = """{"a":1}"""
    private var auth: String? = null
    /**
     * Port 0 lets the system choose a free port, and the property is set after start so that it
     * carries the bound port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            auth = ex.requestHeaders.getFirst("Authorization")
            val bytes = reply.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        start()
        System.setProperty("keel.server", "http://127.0.0.1:${address.port}")
    }

    @After fun stop() {
        server.stop(0)
        System.clearProperty("keel.server")
    }

    @Test fun sendsTheTokenAndServesTheCachedBodyOn503() = runBlocking<Unit> {
        val api = ApiClient({ "t1" }, tmp.root)
        assertEquals(JsonPrimitive(1), api.get("/actions/x").jsonObject["a"])
        assertEquals("Bearer t1", auth)
        assertFalse(api.offline)
        status = 503; reply = "busy"
        assertEquals(JsonPrimitive(1), api.get("/actions/x").jsonObject["a"])
        assertTrue(api.offline)
        // "/actions/y" has no earlier successful reply, so the 503 surfaces as an ApiException
        // whose code is 503.
        assertEquals(503, assertThrows(ApiException::class.java) { runBlocking { api.get("/actions/y") } }.code)
    }

    @Test fun aRejectedTokenOrANonJsonBodyFails() {
        val api = ApiClient({ "bad" }, tmp.root)
        status = 401; reply = """{"error":"expired"}"""
        val e = assertThrows(ApiException::class.java) { runBlocking { api.get("/actions/x") } }
        assertEquals(401 to "expired", e.code to e.message)
        status = 200; reply = "<html>"
        assertThrows(IOException::class.java) { runBlocking { api.post("/actions/x", JsonNull) } }
    }
}
