package `fun`.harshit.keelmoney.markets.handover

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.work.WorkManager
import `fun`.harshit.keelmoney.markets.sync.MarketsIngest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.longOrNull
import java.io.File
import java.io.IOException

/**
 * Moves Markets from the Keel Markets app into Keel Money and back. Taking over copies Keel
 * Markets' data here and checks it (checksum and counts) before Keel Markets is paused and the
 * module is switched on here; if anything fails, Keel Markets keeps running and nothing changes
 * here. Handing back resumes Keel Markets and switches the module (and live trading) off here;
 * nothing is deleted on either side.
 */
object Takeover {
    /** The Keel Markets app. */
    const val PACKAGE = "example.studymarkets"

    /**
     * Its link: a content provider whose call() methods are "status" (bundle: paused,
     * liveBlocked), "export" (bundle: backup, a MarketsBackup text), "pause" and "resume"
     * (bundle: ok).
     */
    const val AUTHORITY = "example.studymarkets.link"

    const val MIN_VERSION = "0.4.0"

    class Step(val text: String, val ok: Boolean)

    class Outcome(val ok: Boolean, val message: String, val steps: List<Step>)

    /** Blocking; each step is reported to [onStep] as it is done. */
    fun run(link: MarketsLink, local: MarketsLocal, onStep: (Step) -> Unit = {}): Outcome {
        val steps = ArrayList<Step>()
        fun step(text: String, ok: Boolean = true) = Step(text, ok).also { steps += it; onStep(it) }
        fun fail(text: String): Outcome {
            step(text, false)
            return Outcome(false, "$text Keel Markets keeps running and nothing changes here.", steps)
        }

        val status = try { link.status() } catch (e: Exception) { return fail("Keel Markets did not answer.") }
        if (status.version.isEmpty()) return fail("Keel Markets is not installed.")
        if (!atLeast(status.version, MIN_VERSION)) {
            return fail("Keel Markets ${status.version} is too old: $MIN_VERSION or newer is needed.")
        }
        step("Keel Markets ${status.version} found")

        val checked = try { MarketsBackup.verify(link.export()) } catch (e: Exception) {
            return fail("Could not read the data of Keel Markets (${e.message}).")
        }
        val payload = checked.payload ?: return fail("The data of Keel Markets did not check out: ${checked.reason}.")
        step("Copied: ${checked.counts["watchlist"]} watchlist items, ${checked.counts["portfolio"]} holdings, " +
            "${checked.counts["settings"]} settings, ${checked.counts["plotFiles"]} plot files")

        val before = local.snapshot()
        try {
            local.replaceWith(payload)
            val back = local.readBack()
            if (MarketsBackup.dataDigest(back) != MarketsBackup.dataDigest(payload) || MarketsBackup.counts(back) != checked.counts) {
                local.restore(before)
                return fail("The copy here does not match the data of Keel Markets.")
            }
        } catch (e: IOException) {
            runCatching { local.restore(before) }
            return fail("Could not save the copy here (${e.message}).")
        }
        step("Checked here: checksum and counts match")

        if (!runCatching { link.pause() }.getOrDefault(false)) {
            runCatching { local.restore(before) }
            return fail("Keel Markets could not be paused.")
        }
        step("Keel Markets paused: its reminders, sync and live trading are off")

        local.enable()
        step("Markets switched on here")
        return Outcome(true, "Markets runs in Keel Money now. Live trading stays OFF until you turn it on in Markets settings.", steps)
    }

    /** The takeover off the main thread; [onStep] is called in the caller's context. */
    suspend fun run(ctx: Context, onStep: (String) -> Unit): Outcome = coroutineScope {
        val steps = Channel<String>(Channel.UNLIMITED)
        val out = async(Dispatchers.IO) {
            try {
                run(ProviderLink(ctx), AndroidLocal(ctx)) { steps.trySend(it.text) }
            } finally {
                steps.close()
            }
        }
        for (s in steps) onStep(s)
        out.await()
    }

    /** Blocking: resumes Keel Markets, then switches the module off here and clears its reminders. */
    fun handBack(link: MarketsLink, local: MarketsLocal): Outcome {
        if (!runCatching { link.resume() }.getOrDefault(false)) {
            return Outcome(false, "Keel Markets did not resume, so Markets keeps running here.",
                listOf(Step("Keel Markets did not resume", false)))
        }
        local.disable()
        local.clearReminders()
        return Outcome(true, "Keel Markets runs again. Nothing is deleted on either side.", listOf(
            Step("Keel Markets resumed", true),
            Step("Markets and live trading switched off here; event reminders cleared", true),
        ))
    }

    /** The hand-back off the main thread. */
    suspend fun giveBack(ctx: Context): Outcome =
        withContext(Dispatchers.IO) { handBack(ProviderLink(ctx), AndroidLocal(ctx)) }

    /** Dotted versions compared part by part, the leading digits of each part; "0.4.1" >= "0.4.0". */
    private fun atLeast(version: String, min: String): Boolean {
        fun parts(v: String) = v.split('.').map { p -> p.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 }
        val a = parts(version)
        val b = parts(min)
        for (i in 0 until maxOf(a.size, b.size)) {
            val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return true
    }

    /** Keel Markets through its content provider ([AUTHORITY]), which must belong to [PACKAGE]. */
    class ProviderLink(private val ctx: Context) : MarketsLink {
        private fun call(method: String): Bundle? = runCatching {
            val owner = ctx.packageManager.resolveContentProvider(AUTHORITY, 0)?.packageName
            if (owner != PACKAGE) return null
            ctx.contentResolver.call(Uri.parse("content://$AUTHORITY"), method, null, null)
        }.getOrNull()

        /** The installed version name and code, or "" and 0 when Keel Markets is not installed. */
        override fun status(): MarketsStatus {
            val info = try {
                ctx.packageManager.getPackageInfo(PACKAGE, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                return MarketsStatus("", 0, false, false)
            }
            val b = call("status")
            return MarketsStatus(info.versionName.orEmpty(), info.longVersionCode.toInt(),
                b?.getBoolean("paused") ?: false, b?.getBoolean("liveBlocked") ?: false)
        }

        override fun export(): String = call("export")?.getString("backup") ?: throw IOException("Keel Markets sent no data")

        override fun resume(): Boolean = call("resume")?.getBoolean("ok") == true

        override fun pause(): Boolean = call("pause")?.getBoolean("ok") == true
    }

    /** This app's side: the preferences "markets" and the plot files, as MarketsBackup reads them. */
    class AndroidLocal(private val ctx: Context) : MarketsLocal {
        private val sp get() = ctx.getSharedPreferences("markets", Context.MODE_PRIVATE)
        private val dir get() = File(ctx.filesDir, "plot")

        private fun plotFiles(): Map<String, String> = dir.listFiles()
            ?.filter { it.isFile && (it.name.endsWith(".csv") || it.name.endsWith(".log")) }
            ?.associate { it.name to it.readText() }
            .orEmpty()

        override fun readBack(): JsonObject = MarketsBackup.payload(sp.all, plotFiles()).first

        /** The settings and plot files become exactly those of [payload]. */
        override fun replaceWith(payload: JsonObject) {
            val kv = (payload["kv"] as? JsonObject)?.mapValues { (_, v) ->
                val p = v as? JsonPrimitive
                when {
                    p == null -> null
                    p.isString -> p.content
                    p.booleanOrNull != null -> p.booleanOrNull
                    else -> p.longOrNull ?: p.floatOrNull
                }
            }.orEmpty()
            val files = (payload["plotFiles"] as? JsonObject)?.mapValues { (it.value as? JsonPrimitive)?.content.orEmpty() }.orEmpty()
            write(kv, files)
        }

        override fun snapshot(): Any = HashMap(sp.all) to plotFiles()

        @Suppress("UNCHECKED_CAST")
        override fun restore(s: Any) {
            val (kv, files) = s as Pair<Map<String, Any?>, Map<String, String>>
            write(kv, files)
        }

        private fun write(kv: Map<String, Any?>, files: Map<String, String>) {
            val e = sp.edit().clear()
            for ((k, v) in kv) {
                when (v) {
                    is String -> e.putString(k, v)
                    is Boolean -> e.putBoolean(k, v)
                    is Int -> e.putInt(k, v)
                    is Long -> e.putLong(k, v)
                    is Float -> e.putFloat(k, v)
                    is Set<*> -> e.putStringSet(k, v.map { it.toString() }.toSet())
                }
            }
            if (!e.commit()) throw IOException("The settings could not be saved")
            plotFiles().keys.forEach { File(dir, it).delete() }
            dir.mkdirs()
            // Only plain file names: a name cannot lead out of the plot folder.
            for ((name, text) in files) {
                if (name.contains('/') || name.startsWith(".")) continue
                File(dir, name).writeText(text)
            }
        }

        override fun enable() {
            Handover.enabled = true
            Handover.takenOverAt = System.currentTimeMillis()
            MarketsIngest.init(ctx.applicationContext as Application)
        }

        override fun disable() {
            Handover.enabled = false
        }

        /** Cancels the calendar reminders (WorkManager works "mkev-<id>") and forgets them. */
        override fun clearReminders() {
            val ids = sp.getString("mk_remind", null).orEmpty().split('\n').filter { it.isNotBlank() }
            ids.forEach { WorkManager.getInstance(ctx).cancelUniqueWork("mkev-$it") }
            sp.edit().remove("mk_remind").apply()
        }
    }
}
