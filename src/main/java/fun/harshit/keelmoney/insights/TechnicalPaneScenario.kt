package `fun`.harshit.keelmoney.insights

import androidx.compose.runtime.Composable

@Composable
internal fun TechnicalPaneScenario(reco: Reco) {
    // The scenario text is always null here; the other fields come straight from reco.
    ScenarioCard(
        title = reco.title,
        scenario = null,
        evidence = reco.evidence,
        invalidation = reco.invalidation,
        confidence = reco.confidence,
        bias = reco.bias
    )
}
