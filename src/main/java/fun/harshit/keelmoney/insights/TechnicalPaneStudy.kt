package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.Composable

@Composable
private fun TechnicalPaneStudy(study: Study) {
    // Forwards the study to StudyCard; this pane adds no layout of its own.
    StudyCard(study = study)
}
