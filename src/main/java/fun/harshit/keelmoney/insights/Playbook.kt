/*
 * Holds three optional strings: above, below and indiaLink.
 */
package `fun`.harshit.keelmoney.insights

data class Playbook(
    val above: String?,
    val below: String?,
    val indiaLink: String?,
)
