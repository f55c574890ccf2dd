package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.Composable

@Composable
private fun TechnicalPaneScenario(reco: Reco) {
    // Subtitle is always null here; the other fields come straight from reco.
    ScenarioCard(
        title = reco.title,
        subtitle = null,
        evidence = reco.evidence,
        invalidation = reco.invalidation,
        confidence = reco.confidence,
        bias = reco.bias
    )
}
