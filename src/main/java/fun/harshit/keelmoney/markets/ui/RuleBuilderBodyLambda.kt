/*
 * Lays out the full-screen rule builder: a header with a back action, an editor panel that takes
 * the free height, and a bottom panel of actions. It keeps no state of its own. Each MutableState
 * and SnapshotStateList it receives goes by reference to both RuleEditorSection and
 * RuleBuilderButtonsLambda, so whatever the editor changes is exactly what Save and Run read. Call
 * it like a function from inside a composable scope.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import app.ui.MessageBannerState
import app.ui.ComposeHelpers.TopAppBar as ScreenHeader
import kotlinx.serialization.json.JsonObject
import app.ui.*

internal class RuleBuilderBodyLambda(
    private val onClose: () -> Unit,
    private val nameDelegate: MutableState<String>,
    private val sentenceDelegate: MutableState<String>,
    private val msgDelegate: MutableState<String>,
    private val entry: SnapshotStateList<Rule>,
    private val exit: SnapshotStateList<Rule>,
    private val entryAllDelegate: MutableState<Boolean>,
    private val exitAllDelegate: MutableState<Boolean>,
    private val sideDelegate: MutableState<String>,
    private val stopDelegate: MutableState<String>,
    private val targetDelegate: MutableState<String>,
    private val undo: MessageBannerState,
    private val pickDelegate: MutableState<Triple<Int, Int, Boolean>?>,
    private val addingDelegate: MutableState<Int>,
    private val onSave: (String, RuleSet, JsonObject) -> Unit,
    private val onRun: (String, RuleSet, JsonObject) -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The system-bar insets padding keeps the header and the bottom buttons out from under the
        // status and navigation bars.
        Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars)) {
            // The back arrow calls onClose directly, with no check for unsaved edits.
            ScreenHeader("Rule builder", onBack = onClose)
            // weight(1f) gives the editor all height left over after the header and the button
            // panel, which keeps the buttons pinned to the bottom.
            Panel(Modifier.weight(1f)) {
                // Only the editor receives the sentence, pick and adding states; the buttons never
                // read them.
                RuleEditorSection(
                    nameDelegate,
                    sentenceDelegate,
                    msgDelegate,
                    entry,
                    exit,
                    entryAllDelegate,
                    exitAllDelegate,
                    sideDelegate,
                    stopDelegate,
                    targetDelegate,
                    undo,
                    pickDelegate,
                    addingDelegate
                )
            }
            Panel {
                // A fresh instance is built and invoked on every recomposition. That costs nothing
                // important because it only holds references, and all state stays in the shared
                // holders.
                RuleBuilderButtonsLambda(
                    undo,
                    msgDelegate,
                    onSave,
                    onRun,
                    nameDelegate,
                    entry,
                    exit,
                    entryAllDelegate,
                    exitAllDelegate,
                    sideDelegate,
                    stopDelegate,
                    targetDelegate
                )()
            }
        }
    }
}
