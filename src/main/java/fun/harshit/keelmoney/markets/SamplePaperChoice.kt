/*
 * Lets the user choose whether sample paper strategies show automatically, always or never. The
 * stored value is read from MarketsEnv once into remembered state. Each chip tap then updates that
 * state and writes the value back, so the selected chip and the stored value stay the same.
 */
package `fun`.harshit.keelmoney.markets

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import app.ui.AppTheme.Chip
import app.ui.TextLabel
import app.ui.AppTheme.ThemedContainer as ThemedRow
import app.ui.AppTheme.current as appTheme
import app.ui.Spacing.small as rowSpacing

/**
 * Choice for sample paper strategies, stored under "paper_mock":
 * "" is Automatic, "1" is Always and "0" is Never.
 */
internal val `samplePaperChoice`: @Composable() androidx.compose.foundation.layout.ColumnScope.() -> Unit =
    {
        var paperMock by remember {
            // Trimmed so stray whitespace still matches a chip; a missing key reads as Automatic.
            mutableStateOf(MarketsEnv.kvGet("paper_mock")?.trim() ?: "")
        }
        Text("Sample paper strategies", style = appTheme().typography.title)
        TextLabel("Automatic shows sample strategies only when the server cannot be reached.")
        ThemedRow(
            Modifier.padding(vertical = rowSpacing)
        ) {
            // A chip is selected only when its value equals the current state, so a stored value
            // outside these three leaves no chip selected.
            listOf("Automatic" to "", "Always" to "1", "Never" to "0").forEach { (label, value) ->
                val selected = paperMock == value
                Chip(
                    label = label,
                    selected = selected,
                    onClick = {
                        paperMock = value
                        MarketsEnv.kvPut("paper_mock", value)
                    }
                )
            }
        }
    }
