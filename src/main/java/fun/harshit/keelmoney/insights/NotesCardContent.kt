/*
 * Renders notes as rows separated by hairlines. A note that carries evidence becomes pressable and
 * toggles a bulleted list of that evidence. Each note keeps its own expanded flag in saveable
 * state. That flag drives the row's accessibility description, the show/hide action, and whether
 * the evidence lines appear. A note without evidence is a plain text row with no press handling.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import app.ui.ActionLabel
import app.ui.AppIcons
import app.ui.AppTheme
import app.ui.Dimens
import app.ui.AppTheme as Palette
import app.ui.SpacingScale
import app.ui.TextStyleTokens
import app.ui.AppTheme.pressable

@Composable
internal fun ColumnScope.NoteList(notes: List<Note>) {
    notes.forEachIndexed { index, note ->
        key(index) {
            // rememberSaveable keeps the flag across recreation, such as a configuration change,
            // and every note starts collapsed.
            val expanded = rememberSaveable { mutableStateOf(false) }
            val hasEvidence = note.evidence.isNotEmpty()
            // The press handler is attached only when evidence exists, so a row without evidence
            // can never be toggled.
            val rowModifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.inset)
                .then(
                    if (hasEvidence) Modifier.pressable(
                        onClick = { expanded.value = !expanded.value },
                        shape = TextStyleTokens.getCaptionStyle(),
                        role = Role.Button
                    ) else Modifier
                )

            Column(
                modifier = rowModifier
                    .padding(vertical = SpacingScale.spaceMD)
                    .semantics(mergeDescendants = false) {
                        // The description is set only on toggleable rows and reports the current
                        // expanded state.
                        if (hasEvidence) {
                            contentDescription =
                                if (expanded.value) "Evidence shown" else "Evidence hidden"
                        }
                    }
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(SpacingScale.spaceSM),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = note.text,
                        modifier = Modifier.weight(1f),
                        color = Palette.colors().body,
                        style = AppTheme.themeColors.body
                    )
                    if (hasEvidence) {
                        // Shows how many evidence strings the note has, for example 2 for a note
                        // with two evidence lines.
                        Text(
                            text = "${note.evidence.size}",
                            color = Palette.colors().onSurface,
                            style = AppTheme.themeColors.title.merge(tab)
                        )
                        // The icon and label flip with the flag, while the click itself is handled
                        // by the row's pressable modifier.
                        ActionLabel(
                            spec = if (expanded.value) AppIcons.hideSpec() else AppIcons.showSpec(),
                            label = if (expanded.value) "Hide evidence" else "Show evidence",
                            color = Palette.colors().onSurface,
                            iconSize = Dimens.iconSize
                        )
                    }
                }
                // Evidence lines render only while expanded, and that can only happen for notes
                // that have evidence.
                if (expanded.value) {
                    note.evidence.forEach { evidence ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = SpacingScale.spaceSM, top = SpacingScale.spaceMD),
                            horizontalArrangement = Arrangement.spacedBy(SpacingScale.spaceSM),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Bullet dot in front of each evidence line
                            Spacer(
                                Modifier
                                    .padding(top = SpacingScale.spaceMD + SpacingScale.spaceXS)
                                    .size(Dimens.bulletSize - SpacingScale.spaceXS)
                                    .background(Palette.colors().onSurface, CircleShape)
                            )
                            // The weight gives the evidence text all the width left beside the
                            // bullet dot.
                            Text(
                                text = evidence,
                                modifier = Modifier.weight(1f),
                                color = Palette.colors().onSurface,
                                style = AppTheme.themeColors.detail
                            )
                        }
                    }
                }
            }

            // Draws a separator between notes but not after the last one, so a single note gets
            // none.
            if (index < notes.lastIndex) {
                Hairline()
            }
        }
    }
}
