package `fun`.harshit.keelmoney.markets.data

/**
 * Catalog parameter; a default missing from the server becomes 0.0.
 */
class SrvParam(val name: String, val default: Double)
