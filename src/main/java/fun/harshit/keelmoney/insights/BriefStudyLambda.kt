/*
 * Shows the study card for s as one list item.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.BriefStudyLambda(s: Study) {
    StudyCard(s)
}
