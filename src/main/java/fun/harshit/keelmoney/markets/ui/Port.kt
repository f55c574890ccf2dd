package `fun`.harshit.keelmoney.markets.ui

import app.ui.*

/** A binding point on a node rail. */
class Port(val name: String, val bool: Boolean = false, val optional: Boolean = false)
