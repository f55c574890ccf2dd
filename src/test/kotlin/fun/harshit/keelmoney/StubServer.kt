package `fun`.harshit.keelmoney

import java.net.HttpURLConnection
import java.net.URL

/**
 * The stub server (stubs/server.py), started once per JVM and stopped when it exits. Its origin
 * is kept in the system property `keel.stub`, so each Robolectric sandbox finds the same one.
 */
object StubServer {
    private val origin: String by lazy {
        System.getProperty("keel.stub") ?: run {
            val p = ProcessBuilder("python3", "stubs/server.py", "--port", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start()
            Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
            val line = p.inputStream.bufferedReader().readLine() ?: error("stubs/server.py did not start")
            line.removePrefix("listening on ").also { System.setProperty("keel.stub", it) }
        }
    }

    /** Starts the server if needed and points the app's client at it; returns its origin. */
    fun start(): String = origin.also { System.setProperty("keel.server", it) }

    /** Makes every /actions/ route answer [code]; 0 answers normally again. */
    fun status(code: Int) {
        val c = URL("$origin/_stub/status").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write("""{"status": $code}""".toByteArray()) }
        check(c.responseCode == 200)
    }
}
