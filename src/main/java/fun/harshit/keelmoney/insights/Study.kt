/*
 * Holds one study's metadata together with its series values and their labels.
 */
package `fun`.harshit.keelmoney.insights

data class Study(
    val id: String,
    val title: String,
    val definition: String?,
    val n: Int?,
    val period: String?,
    val result: String?,
    val series: List<Double>,
    val labels: List<String>,
) {
    /**
     * A null n is never weak; for example, n = 7 is weak and n = 8 is not.
     */
    val weak: Boolean get() = n != null && n < WEAK_N
    companion object { const val WEAK_N = 8 }
}
