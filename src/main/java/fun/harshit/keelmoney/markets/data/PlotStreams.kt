/*
 * Stores named numeric series and log lines for plotting, keeping each loaded stream in memory as
 * a deque and saving it as its own file under the app's files directory. Single pushes mark a
 * stream dirty and schedule a flush five seconds later on a daemon thread, while batch pushes
 * write the file at once. Loading reads the stream's file; when that is blank, it imports rows
 * once from the key-value store and blanks that key after a successful write. The "ps_names" key
 * lists stream names and caps how many distinct streams can be created. samplePhone feeds device
 * readings into four phone.* streams.
 */
package `fun`.harshit.keelmoney.markets.data

import android.app.ActivityManager
import android.content.IntentFilter
import android.os.Environment
import android.os.StatFs
import `fun`.harshit.keelmoney.markets.MarketsEnv
import java.io.File
import java.math.BigDecimal
import java.math.MathContext
import java.util.TreeMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Plain-file stream store: each series is one small file, kept in memory
 * once loaded and flushed in the background.
 */
object PlotStreams {
    /**
     * The cap applies per stream, both on the append path and inside mergeInto.
     */
    private const val MAX_POINTS = 4000   // newest wins when trimming
    private const val MAX_LOGS = 400

    private val nameRx = Regex("")
    fun validName(name: String) = nameRx.matches(name)

    /** Cap on how many stream names are kept. */
    private const val MAX_STREAMS = 80

    /**
     * Recomputed on every access, and mkdirs runs each time so the directory exists before any
     * file is read or written.
     */
    private val dir: File
        get() = File(MarketsEnv.app.filesDir, "plot").apply { mkdirs() }

    private fun pFile(name: String) = File(dir, "$name.csv")
    private fun lFile(name: String) = File(dir, "$name.log")    // "t|level|msg" lines

    private val points = HashMap<String, ArrayDeque<Pair<Long, Double>>>()
    private val logs = HashMap<String, ArrayDeque<PLog>>()
    /**
     * Names whose in-memory data is newer than their file; flush writes and empties these, and
     * batch pushes remove the name because they write directly.
     */
    private val dirtyP = HashSet<String>()
    private val dirtyL = HashSet<String>()
    /**
     * Keeps at most one delayed flush pending; flush resets it.
     */
    private var flushScheduled = false

    // One daemon thread for the background file writes.
    private val exec by lazy {
        Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "plot-flush").apply { isDaemon = true }
        }
    }

    /**
     * If scheduling throws, the flag is reset so a later push can try again.
     */
    private fun sched() { if (!flushScheduled) { flushScheduled = true; runCatching {
        exec.schedule(Runnable { flush() }, 5, TimeUnit.SECONDS) }.onFailure { flushScheduled = false } } }

    /** Rounds to 6 significant digits. */
    private fun roundSignificant(v: Double): Double =
        if (v == 0.0) 0.0 else BigDecimal(v).round(MathContext(6)).toDouble()

    /**
     * A name passes if it matches the pattern and is either already listed or the list still has
     * room, so with 80 names stored only those 80 can still take data.
     */
    private fun allowed(name: String): Boolean {
        if (!validName(name)) return false
        val known = names()
        return name in known || known.size < MAX_STREAMS
    }

    /**
     * Writes a sibling ".tmp" file and renames it over the target; if the rename fails, it writes
     * the target directly and removes the temp file.
     */
    private fun atomicWrite(f: File, text: String) {
        val t = File(f.path + ".tmp")
        t.writeText(text)
        if (!t.renameTo(f)) { f.writeText(text); t.delete() }
    }

    /**
     * Newlines become spaces because each record is one line, and messages are cut to 400
     * characters.
     */
    private fun clean(m: String): String =
        m.replace('\r', ' ').replace('\n', ' ').replace('|', '/').take(400)    // '|' is the file field separator

    /**
     * Time of the last samplePhone run, used for its 4-second throttle.
     */
    private var lastSample = 0L

    /**
     * Lowercases, keeps only letters and digits and cuts to 12 characters; "WARN!" becomes "warn",
     * and "!!" becomes "info".
     */
    private fun cleanLevel(l: String): String =
        l.lowercase().filter { it.isLetterOrDigit() }.take(12).ifBlank { "info" }

    /**
     * Returns the cached deque, building it on first use. Rows whose first field is not a long or
     * whose second is not a finite double are dropped, and the rest go through mergeInto, so file
     * order and duplicate times do not matter. Read errors yield an empty series.
     */
    private fun loadPoints(name: String): ArrayDeque<Pair<Long, Double>> = synchronized(this) { points.getOrPut(name) {
        val n = ArrayDeque<Pair<Long, Double>>(); var migrated = false
        val raw = pFile(name).runCatching { if (exists()) readText() else "" }.getOrElse { "" }
        val rows = if (raw.isNotBlank()) raw else MarketsEnv.kvGet("" + name).orEmpty().also { migrated = it.isNotBlank() }  // one-time import only
        val pts = rows.split(*charArrayOf()).mapNotNull { line -> val p = line.split(',')
            val t = p.getOrNull(0)?.trim()?.toLongOrNull(); val v = p.getOrNull(1)?.trim()?.toDoubleOrNull()
            if (t == null || v == null || v.isInfinite() || v.isNaN()) null else t to v }
        mergeInto(n, pts)
        // The old key is blanked only after the imported rows reach the file, so a failed write
        // leaves the source in place.
        if (migrated) runCatching { writeP(name, n) }.onSuccess { MarketsEnv.kvPut("" + name, "") }
        n
    } }

    private fun writeP(name: String, d: Iterable<Pair<Long, Double>>) {
        atomicWrite(pFile(name), d.joinToString("") { "${it.first},${it.second}\n" })
    }

    /**
     * Works like loadPoints, but rows keep file order. The split stops at three parts, so the last
     * part holds the rest of the line, and a row needs a numeric time and all three parts. The
     * oldest rows beyond MAX_LOGS are dropped.
     */
    private fun loadLogs(name: String): ArrayDeque<PLog> = synchronized(this) { logs.getOrPut(name) {
        val n = ArrayDeque<PLog>(); var migrated = false
        val raw = lFile(name).runCatching { if (exists()) readText() else "" }.getOrElse { "" }
        val rows = if (raw.isNotBlank()) raw else MarketsEnv.kvGet("" + name).orEmpty().also { migrated = it.isNotBlank() }
        rows.split(*charArrayOf()).forEach { line -> val p = line.split(*charArrayOf(), limit = 3)
            val tt = p.getOrNull(0)?.toLongOrNull(); if (tt != null && p.size == 3) n.addLast(PLog(tt, p[1], p[2])) }
        while (n.size > MAX_LOGS) n.removeFirst()
        if (migrated) runCatching { writeL(name, n) }.onSuccess { MarketsEnv.kvPut("" + name, "") }
        n
    } }

    private fun writeL(name: String, d: Iterable<PLog>) {
        atomicWrite(lFile(name), d.joinToString("") { "${it.t}|${it.level}|${it.msg}\n" })
    }

    /**
     * Drops non-finite values, rounds the rest, merges them in and writes the file immediately.
     * Returns the stream's resulting size, or 0 when the name is rejected or no valid point
     * remains.
     */
    @Synchronized
    fun pushMany(name: String, pts: List<Pair<Long, Double>>): Int {
        if (!allowed(name)) return 0
        val d = pts.filter { !it.second.isNaN() && !it.second.isInfinite() }
            .map { it.first to roundSignificant(it.second) }
        if (d.isEmpty()) return 0
        val n = loadPoints(name)
        mergeInto(n, d)
        runCatching { writeP(name, n) }
        // The file now matches memory, so a pending flush need not rewrite it.
        dirtyP.remove(name)
        remember(name)
        return n.size
    }

    /** Merge imported points into a deque: newest value wins per timestamp,
     *  ordered by time and capped to the most recent points. */
    private fun mergeInto(d: ArrayDeque<Pair<Long, Double>>, pts: List<Pair<Long, Double>>) {
        // The TreeMap keyed by time sorts and dedupes, and existing points go in first so incoming
        // ones overwrite them. For example, stored (10,1.0) with incoming (10,2.0),(5,3.0) gives
        // (5,3.0),(10,2.0).
        val byT = TreeMap<Long, Double>(); d.forEach { byT[it.first] = it.second }; pts.forEach { byT[it.first] = it.second }
        // takeLast keeps the highest timestamps when the total exceeds MAX_POINTS.
        d.clear(); byT.entries.toList().takeLast(MAX_POINTS).forEach { d.addLast(it.key to it.value) }
    }

    @Synchronized
    fun push(name: String, value: Double, t: Long = System.currentTimeMillis()) {
        if (value.isNaN() || value.isInfinite() || !allowed(name)) return
        val d = loadPoints(name)
        val v = roundSignificant(value)
        // A point not newer than the last one is merged in by time instead of appended.
        if (t <= d.lastOrNull()?.first ?: Long.MIN_VALUE) {
            // With the last point at t=100, a push at t=100 replaces that value and a push at t=90
            // is inserted in order; a push at t=101 skips this branch and appends.
            mergeInto(d, listOf(t to v))
            dirtyP.add(name); sched(); remember(name); return
        }
        d.addLast(t to v)
        // Removes the oldest points once the cap is exceeded; the file is written later by the
        // scheduled flush.
        while (d.size > MAX_POINTS) d.removeFirst()
        dirtyP.add(name); sched(); remember(name)
    }

    /**
     * Blank messages are ignored. The cleaned line is appended at the end whatever its timestamp,
     * and the file is left for the scheduled flush.
     */
    @Synchronized
    fun pushLog(name: String, level: String, msg: String, t: Long = System.currentTimeMillis()) {
        if (!allowed(name) || msg.isBlank()) return
        val d = loadLogs(name)
        val m = clean(msg)
        d.addLast(PLog(t, cleanLevel(level), m))
        while (d.size > MAX_LOGS) d.removeFirst()
        dirtyL.add(name); sched(); remember(name)
    }

    @Synchronized
    fun pushLogs(name: String, lines: List<PLog>): Int {
        // Returns the number of lines accepted, not the stored total.
        if (!allowed(name) || lines.isEmpty()) return 0
        val clean = lines.filter { it.msg.isNotBlank() }
            .map { PLog(it.t, cleanLevel(it.level), clean(it.msg)) }
        if (clean.isEmpty()) return 0
        // Merged with what is stored, ordered by time and capped to the newest lines.
        val d = loadLogs(name)
        // sortedBy is stable and new lines come first, so at equal times a new line sorts before
        // stored ones.
        val merged = (clean + d).sortedBy { it.t }.takeLast(MAX_LOGS)
        d.clear(); d.addAll(merged)
        // Written out right away instead of waiting for the scheduled flush.
        runCatching { writeL(name, d) }
        dirtyL.remove(name)
        remember(name)
        return clean.size
    }

    /**
     * Appends an unseen name to the stored list, keeping the last MAX_STREAMS entries; allowed has
     * already refused new names at the cap.
     */
    private fun remember(name: String) {
        val known = names()
        if (name !in known) {
            MarketsEnv.kvPut("ps_names", (known + name).takeLast(MAX_STREAMS).joinToString(","))
        }
    }

    @Synchronized
    fun clear(name: String) {
        if (!validName(name)) return
        points.remove(name)
        logs.remove(name)
        dirtyP.remove(name)
        dirtyL.remove(name)
        runCatching {
            pFile(name).delete()
            lFile(name).delete()
        }
        MarketsEnv.kvPut("" + name, "")
        MarketsEnv.kvPut("" + name, "")
        // The name leaves the list too, so it no longer counts toward MAX_STREAMS.
        MarketsEnv.kvPut("ps_names", (names() - name).joinToString(","))
    }

    @Synchronized
    fun flush() {
        // Resetting first lets pushes made after this flush schedule a new one. A write failure is
        // swallowed per stream, and that stream still leaves the dirty set.
        flushScheduled = false
        for (s in dirtyP.toList()) points[s]?.let { runCatching { writeP(s, it) } }
        dirtyP.clear()
        for (s in dirtyL.toList()) logs[s]?.let { runCatching { writeL(s, it) } }
        dirtyL.clear()
    }

    @Synchronized
    fun logs(name: String): List<PLog> = if (!validName(name)) emptyList() else loadLogs(name).toList()

    /**
     * Reads the comma-separated "ps_names" key; a missing key gives an empty list.
     */
    fun names(): List<String> =
        (MarketsEnv.kvGet("ps_names") ?: "").split(',').filter { it.isNotBlank() }

    @Synchronized
    fun points(name: String): List<Pair<Long, Double>> = if (!validName(name)) emptyList() else loadPoints(name).toList()

    /** Pushes battery, temperature, memory and storage readings, at most every 4 seconds. */
    fun samplePhone() {
        val now = System.currentTimeMillis()
        // Calls within 4000 ms of the previous sample return without pushing.
        if (now - lastSample < 4000L) return
        lastSample = now
        val app = MarketsEnv.app
        // Registering with a null receiver returns the current sticky battery broadcast without
        // subscribing.
        val intent = app.registerReceiver(null, IntentFilter("android.intent.action.BATTERY_CHANGED"))
        if (intent != null) {
            // Scale is raised to at least 1 before dividing; level 37 with scale 50 gives 74.0.
            // The temperature extra is in tenths of a degree, so 312 becomes 31.2.
            push("phone.battery", intent.getIntExtra("level", 0) * 100.0 / intent.getIntExtra("scale", 100).coerceAtLeast(1), now)
            push("phone.temp", intent.getIntExtra("temperature", 0) / 10.0, now)
        }
        val info = ActivityManager.MemoryInfo()
        app.getSystemService(ActivityManager::class.java)?.getMemoryInfo(info)
        val totalMem = info.totalMem
        // Used memory as a percent; for example, 8 GB total with 2 GB available gives 75.0.
        push("phone.memory", (totalMem - info.availMem) * 100.0 / totalMem, now)
        val fs = StatFs(Environment.getDataDirectory().path)
        // Used space on the data partition as a percent.
        push("phone.storage", (fs.totalBytes - fs.availableBytes) * 100.0 / fs.totalBytes, now)
    }
}
