/*
 * Renders the bottom action area of the rule builder: an animated message line, the undo banner,
 * and the Save and Run buttons. Each button builds a snapshot of the edited state with current(),
 * compiles it with compileRules together with the name, and then either writes the error into
 * msgDelegate or passes name, rule set and compiled spec to the caller's callback. msgDelegate is
 * shared with the editor, so messages from either side show in the same line. Only Save writes a
 * confirmation on success.
 */
package `fun`.harshit.keelmoney.markets.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.ui.actionButton as AppButton
import app.ui.ButtonVariant
import app.ui.Spacing.small as Gap
import app.ui.MessageBannerState
import app.ui.RunIcon
import app.ui.Spacing.large as ScreenPadding
import app.ui.RenderParams
import app.ui.RenderParams.createSpec as fadeMotion
import kotlinx.serialization.json.JsonObject
import app.ui.*

internal class RuleBuilderButtonsLambda(
    private val undo: MessageBannerState,
    private val msgDelegate: MutableState<String>,
    private val onSave: (String, RuleSet, JsonObject) -> Unit,
    private val onRun: (String, RuleSet, JsonObject) -> Unit,
    private val nameDelegate: MutableState<String>,
    private val entry: SnapshotStateList<Rule>,
    private val exit: SnapshotStateList<Rule>,
    private val entryAllDelegate: MutableState<Boolean>,
    private val exitAllDelegate: MutableState<Boolean>,
    private val sideDelegate: MutableState<String>,
    private val stopDelegate: MutableState<String>,
    private val targetDelegate: MutableState<String>,
) {
    // The rule set as it is currently edited in the builder.
    private fun current(): RuleSet = RuleSet(
        entryAllDelegate.value,
        entry.toList(),
        exitAllDelegate.value,
        exit.toList(),
        sideDelegate.value,
        stopDelegate.value,
        targetDelegate.value,
    )

    // Reads msgDelegate during composition, so any change to the message, from here or from the
    // editor, recomposes this area.
    @Composable
    operator fun invoke() {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = ScreenPadding).padding(bottom = Gap)
        ) {
            // The line is visible only while the message is non-blank. For example, setting it to
            // "Saved." expands and fades it in with fadeMotion(200), and clearing it to "" shrinks
            // it and fades it out with the shorter fadeMotion(120).
            AnimatedVisibility(
                visible = msgDelegate.value.isNotBlank(),
                enter = expandVertically(RenderParams.primarySpec()) + fadeIn(fadeMotion(200)),
                exit = shrinkVertically(RenderParams.primarySpec()) + fadeOut(fadeMotion(120)),
            ) {
                UndoMessageBanner(msgDelegate)
            }
            // The undo banner draws from its own MessageBannerState, separate from the message
            // line above it.
            undo.Banner()
            Row(
                Modifier.fillMaxWidth().padding(top = Gap),
                horizontalArrangement = Arrangement.spacedBy(Gap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppButton(
                    "Save",
                    onClick = {
                        val (spec, error) = compileRules(nameDelegate.value, current())
                        if (spec == null) {
                            msgDelegate.value = error
                        } else {
                            // current() runs again here and builds a second RuleSet from the same
                            // state, which has not changed inside this click handler. Because
                            // toList copies entry and exit, later edits never alter the RuleSet
                            // already handed to onSave.
                            onSave(nameDelegate.value, current(), spec)
                            msgDelegate.value = "Saved."
                        }
                    },
                    variant = ButtonVariant.Ghost,
                )
                // Run takes weight(1f) and fills the rest of the row, while Save keeps only its
                // natural width.
                AppButton(
                    "Run",
                    onClick = {
                        val (spec, error) = compileRules(nameDelegate.value, current())
                        if (spec == null) {
                            msgDelegate.value = error
                        } else {
                            // On success Run leaves msgDelegate untouched, so any earlier message,
                            // such as an old error, stays visible.
                            onRun(nameDelegate.value, current(), spec)
                        }
                    },
                    modifier = Modifier.weight(1f),
                    icon = RunIcon,
                )
            }
        }
    }
}
