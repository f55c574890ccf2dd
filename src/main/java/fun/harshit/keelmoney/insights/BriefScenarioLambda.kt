/*
 * Passes five fields of the scenario by position to ScenarioCard as one list item.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.BriefScenarioLambda(s: Scenario) {
    ScenarioCard(s.title, s.scenario, s.evidence, s.invalidation, s.confidence)
}
