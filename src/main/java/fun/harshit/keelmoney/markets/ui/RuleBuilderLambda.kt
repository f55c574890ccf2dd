/*
 * Wraps the rule builder in a full-size Surface painted with the theme's background colour. It
 * then hands the whole screen to RuleBuilderBodyLambda, passing all sixteen of its constructor
 * arguments on unchanged and in the same order. Adding or reordering a parameter therefore means
 * changing both constructors and this call together, or the positional arguments will line up
 * wrongly, and same-typed states swapped by mistake would still compile.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import app.ui.MessageBannerState
import app.ui.AppTheme.current as appColors
import kotlinx.serialization.json.JsonObject
import app.ui.*

internal class RuleBuilderLambda(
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
        // Without this opaque background, whatever lies behind the builder would show through the
        // spaces between its panels.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = appColors().background,
        ) {
            // Building the body inline and invoking it at once keeps no object across
            // recompositions, because all state lives in the passed holders.
            RuleBuilderBodyLambda(
                onClose,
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
                addingDelegate,
                onSave,
                onRun
            )()
        }
    }
}
