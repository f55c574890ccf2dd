/*
 * Opens the app's Compose home screen, unless a crash report from the last run exists, in which
 * case only that report is shown.
 */
package `fun`.harshit.keelmoney

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

import `fun`.harshit.keelmoney.ui.MoneyHome

import app.ui.AppTheme
import app.ui.PanelContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val last = CrashGuard.last(this)
        if (last != null) {
            // Retry works because show clears the report before calling this, so recreate reaches
            // setContent instead of this branch again.
            CrashGuard.show(this, last) { recreate() }
            // Returning skips setContent, leaving the plain crash view in place.
            return
        }

        setContent {
            AppTheme.ProvideAppTheme(null) {
                PanelContent.RenderPanel(null, 0f) {
                    MoneyHome()
                }
            }
        }
    }
}
