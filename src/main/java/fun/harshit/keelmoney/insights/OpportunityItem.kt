/*
 * Renders one scenario as a lazy list item by unpacking its title, scenario text, evidence,
 * invalidation and confidence into ScenarioCard.
 */
package `fun`.harshit.keelmoney.insights

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class OpportunityItem(
	private val scenario: Scenario,
) {
	@Composable
	fun invoke(
		scope: LazyItemScope,
	) {
		ScenarioCard(
			scenario.title,
			scenario.scenario,
			scenario.evidence,
			scenario.invalidation,
			scenario.confidence,
		)
	}
}
