package `fun`.harshit.keelmoney.insights

/**
 * Everything the screen needs, passed down as one object.
 */
class AnalystUi(
    val history: List<Answer>,
    val pending: List<String>,
    val busy: Boolean,
    val notice: String?,
    val onAsk: (String) -> Unit,
    val onRetryPending: () -> Unit,
    val onOpenAsset: (String) -> Unit = {},
)
