/*
 * Holds nullable as-of, generated-at and attribution strings, plus a caveat list.
 */
package `fun`.harshit.keelmoney.insights

data class Meta(val dataAsOf: String?, val generatedAt: String?, val attribution: String?, val caveats: List<String>)
