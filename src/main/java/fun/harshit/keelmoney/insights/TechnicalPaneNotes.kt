/*
 * Shows the chart data's notes in a NotesCard.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.Composable

@Composable
private fun TechnicalPaneNotes(data: ChartData) {
    NotesCard(notes = data.notes)
}
