/*
 * Stand-in for the Keel Markets app (package example.studymarkets), which is not here: its link
 * provider as Takeover.ProviderLink calls it ("status", "export", "pause", "resume"), serving the
 * data of stubs/data/keelmarkets.json as a MarketsBackup text. install() adds the package (with
 * its version) and the provider to Robolectric's package manager and content resolver. Compiled
 * with the tests only (pom.xml).
 */
package stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import `fun`.harshit.keelmoney.markets.handover.MarketsBackup
import `fun`.harshit.keelmoney.markets.handover.Takeover
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class StandInMarketsApp : ContentProvider() {
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = when (method) {
        "status" -> Bundle().apply { putBoolean("paused", paused); putBoolean("liveBlocked", paused) }
        "export" -> Bundle().apply { putString("backup", backup()) }
        "pause", "resume" -> Bundle().apply { paused = method == "pause"; putBoolean("ok", true) }
        else -> null
    }

    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

    companion object {
        @Volatile var paused = false

        private val data get() = Json.parseToJsonElement(File("stubs/data/keelmarkets.json").readText()).jsonObject

        /** Its settings and plot files as its export writes them. */
        fun backup(): String {
            val kv = data.getValue("kv").jsonObject.mapValues { it.value.jsonPrimitive.content }
            val files = data.getValue("plotFiles").jsonObject.mapValues { it.value.jsonPrimitive.content }
            val payload = MarketsBackup.payload(kv, files).first
            return MarketsBackup.wrap(payload, System.currentTimeMillis(), data.getValue("version").jsonPrimitive.content).toString()
        }

        fun install(ctx: Context) {
            paused = false
            val provider = ProviderInfo().apply {
                authority = Takeover.AUTHORITY
                packageName = Takeover.PACKAGE
                name = StandInMarketsApp::class.java.name
            }
            shadowOf(ctx.packageManager).installPackage(PackageInfo().apply {
                packageName = Takeover.PACKAGE
                versionName = data.getValue("version").jsonPrimitive.content
                applicationInfo = ApplicationInfo().apply { packageName = Takeover.PACKAGE }
                providers = arrayOf(provider)
            })
            Robolectric.buildContentProvider(StandInMarketsApp::class.java).create(provider)
        }
    }
}
