package `fun`.harshit.keelmoney.insights

/** Backtest result for a rule: sample size, hit rate and average forward return. */
data class Backtest(
    val rule: String,
    val n: Int?,
    val hitRate: Double?,
    val avgFwdReturn: Double?,
    val horizon: String?,
    val samplePeriod: String?,
    val note: String? = null,
) {
    /**
     * True when there is nothing to show: n is 0, or n, hitRate and
     * avgFwdReturn are all null.
     */
    val notMeaningful: Boolean
        get() = (n != null && n == 0) || (n == null && hitRate == null && avgFwdReturn == null)
}
