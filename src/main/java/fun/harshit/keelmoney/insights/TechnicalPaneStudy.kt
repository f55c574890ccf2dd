/*
 * Renders the given study by passing it directly to StudyCard.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.Composable

@Composable
internal fun TechnicalPaneStudy(study: Study) {
    StudyCard(study)
}
