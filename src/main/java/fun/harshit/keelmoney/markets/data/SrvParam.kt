package `fun`.harshit.keelmoney.markets.data

/**
 * Catalog parameter; a default missing from the server becomes 0.0.
 */
class SrvParam(val name: String, val default: Double) {
    /**
     * The default as a field shows it: a whole number loses its ".0" (14.0 gives "14", 2.5 stays
     * "2.5"). Doubles beyond the Long range are whole, so toLong saturates them.
     */
    val defaultText: String get() = if (default == Math.rint(default)) default.toLong().toString() else default.toString()
}
