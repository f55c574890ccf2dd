package `fun`.harshit.keelmoney.markets.data

/**
 * A plain class, so equality is by identity and not by the lists.
 */
class PDisc(val names: List<String>, val arrays: List<String>, val fields: List<String>)
