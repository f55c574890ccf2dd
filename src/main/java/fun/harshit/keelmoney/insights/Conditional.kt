/*
 * Holds a condition string, a nullable n, and a string-keyed map of doubles.
 */
package `fun`.harshit.keelmoney.insights

data class Conditional(val condition: String, val n: Int?, val avg: Map<String, Double>)
