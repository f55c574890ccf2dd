package `fun`.harshit.keelmoney.markets.handover

import android.app.Application
import android.content.Context
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.sync.MarketsIngest

/**
 * Module lifecycle, stored in the "markets_module" preferences.
 *
 * - Starts disabled and stays disabled until [enabled] is set.
 * - Defaults `liveAllowed = false`; it can only be set to true while the module is enabled.
 */
object Handover {
    /**
     * Looked up on every access, so no preferences instance is kept. Getters fall back to their
     * defaults on any failure; setters do not catch.
     */
    private val sp get() = MarketsEnv.app.getSharedPreferences("markets_module", Context.MODE_PRIVATE)

    /**
     * Whether the module is active. Default false. Switching it off (hand back) also switches
     * live trading off, so that switching it on again never turns live trading back on.
     */
    var enabled: Boolean
        get() = try { sp.getBoolean("enabled", false) } catch (e: Throwable) { false }
        set(v) { sp.edit().putBoolean("enabled", v).apply { if (!v) putBoolean("live_allowed", false) }.apply() }

    /** Whether live use is allowed. Defaults false and is never true while the module is disabled. */
    var liveAllowed: Boolean
        get() = enabled && try { sp.getBoolean("live_allowed", false) } catch (e: Throwable) { false }
        set(v) { sp.edit().putBoolean("live_allowed", v && enabled).apply() } // can't allow when not enabled

    /**
     * Derived, not stored. Always true while the module is disabled, because liveAllowed then
     * reads false.
     */
    val liveBlocked: Boolean get() = !liveAllowed
    val paused: Boolean get() = !enabled

    /** When the module was taken over (0 if unset). */
    var takenOverAt: Long
        get() = try { sp.getLong("taken_over_at", 0L) } catch (e: Throwable) { 0L }
        set(v) { sp.edit().putLong("taken_over_at", v).apply() }

    /**
     * Only a disabled module skips ingest here; MarketsIngest also checks [enabled] on each event,
     * so a module disabled after start records nothing more.
     */
    fun applyOnStart(app: Application) {
        if (enabled) MarketsIngest.init(app)    // ingest starts only while the module is enabled
    }
}
