package `fun`.harshit.keelmoney.markets.data

/**
 * What a source offers, for the editor: [names] to pick as the query, JSON paths holding
 * [arrays], and record [fields].
 * A plain class, so equality is by identity and not by the lists.
 */
class PDisc(val names: List<String> = emptyList(), val arrays: List<String> = emptyList(), val fields: List<String> = emptyList())
