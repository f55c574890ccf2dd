package `fun`.harshit.keelmoney

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: runs the app in its host, Robolectric, as Android does (KeelMoneyApp, then
 * MainActivity) against the stub server, prints the text the screen shows and writes a screenshot
 * to target/start/. The system property `taps` lists labels to tap in order, comma separated; the
 * screen is printed after each. It is the host's part and no more.
 *
 *     mvn -q test -Dtest=AppStart -Dtaps="Markets,Insights"
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        Host.prepare()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            show(scenario, 0, "start")
            System.getProperty("taps").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
                .forEachIndexed { i, label ->
                    Host.tap(rule, label)
                    scenario.onActivity { Host.pick(it)?.let { f -> println("(picked ${f.path})") } }
                    show(scenario, i + 1, label)
                }
        }
    }

    private fun show(scenario: ActivityScenario<MainActivity>, n: Int, title: String) {
        Host.settle(rule)
        println("=== $n. $title")
        val roots = runCatching { rule.onAllNodes(isRoot()).fetchSemanticsNodes() }.getOrDefault(emptyList())
        roots.forEach { printTexts(it) }
        scenario.onActivity { a ->
            if (roots.isEmpty()) printViews(a.window.decorView)
            val v = a.window.decorView
            val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(b))
            val f = File("target/start/screen-$n.png").apply { parentFile.mkdirs() }
            f.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("(screenshot ${f.path})")
        }
    }

    private fun printTexts(node: SemanticsNode) {
        val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
            ?: node.config.getOrNull(SemanticsProperties.EditableText)?.text
        val desc = node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
        listOfNotNull(text, desc?.let { "[$it]" }).filter { it.isNotBlank() }.takeIf { it.isNotEmpty() }
            ?.let { println(it.joinToString(" ")) }
        node.children.forEach { printTexts(it) }
    }

    /** The crash report is a plain View screen: its texts. */
    private fun printViews(v: android.view.View) {
        if (v is android.widget.TextView && v.text.isNotBlank()) println(v.text)
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) printViews(v.getChildAt(i))
    }
}
