package `fun`.harshit.keelmoney.insights

/**
 * One analyst answer. [status] is queued / running / done / failed. [text] + [evidence]
 * carry the analysis once done; [series] the sparkline values.
 */
data class Answer(
    val id: String,
    val question: String,
    val status: String,
    val text: String?,
    val evidence: List<String>,
    val studies: List<Study>,
    val series: List<Double>,
    val askedAt: Long,
    val error: String?,
) {
    val done: Boolean get() = status == "done"
    val failed: Boolean get() = status == "failed"
    /**
     * Queued counts as running, so a waiting answer looks the same as one in progress.
     */
    val running: Boolean get() = status == "running" || status == "queued"
}
