package `fun`.harshit.keelmoney.markets.ui

/** A binding point on a node rail. */
private class Port(val name: String, val bool: Boolean = false, val optional: Boolean = false)
