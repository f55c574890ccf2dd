package `fun`.harshit.keelmoney

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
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

    /**
     * Loads from the server end off the main thread and write Compose state there. Robolectric
     * empties the main looper between tests, and a write landing in that gap loses the message
     * Compose posts to apply it; Compose posts no other until that one has run, so every later
     * test would wait for idle forever. Each write also posts its own apply here, and each start
     * applies what a write in the gap left.
     */
    private val applyEachWrite by lazy {
        Snapshot.registerGlobalWriteObserver { Handler(Looper.getMainLooper()).post { Snapshot.sendApplyNotifications() } }
    }

    /** Starts the server if needed and points the app's client at it; returns its origin. */
    fun start(): String = origin.also { applyEachWrite; Snapshot.sendApplyNotifications(); System.setProperty("keel.server", it) }

    /** Makes every /actions/ route answer [code]; 0 answers normally again. */
    fun status(code: Int) {
        val c = URL("$origin/_stub/status").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write("""{"status": $code}""".toByteArray()) }
        check(c.responseCode == 200)
    }
}
