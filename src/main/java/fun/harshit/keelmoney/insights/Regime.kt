/*
 * Holds a regime name, an optional confidence and a list of evidence strings.
 */
package `fun`.harshit.keelmoney.insights

data class Regime(val name: String, val confidence: Confidence?, val evidence: List<String>)
