/*
 * Holds a note's text together with its list of evidence strings.
 */
package `fun`.harshit.keelmoney.insights

data class Note(val text: String, val evidence: List<String>)
