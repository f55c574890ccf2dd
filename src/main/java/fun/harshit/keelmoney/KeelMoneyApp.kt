/*
 * Sets up app-wide state when the process starts, installing the crash handler first so failures
 * in the later setup calls are also recorded.
 */
package `fun`.harshit.keelmoney

import android.app.Application

import `fun`.harshit.keelmoney.markets.InsightsGlue
import `fun`.harshit.keelmoney.markets.MarketsEnv
import `fun`.harshit.keelmoney.markets.handover.Handover

class KeelMoneyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        CrashGuard.install(this)
        MoneyEnv.init(this)
        MarketsEnv.init(this)
        InsightsGlue.install(this)
        Handover.applyOnStart(this)
    }
}
