/*
 * Pairs a nullable double fraction with a nullable word; either may be absent.
 */
package `fun`.harshit.keelmoney.insights

data class Confidence(val fraction: Double?, val word: String?)
