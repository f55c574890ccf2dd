package `fun`.harshit.keelmoney.markets.ui

import app.ui.*

/**
 * The operator is held as plain text, and nothing here checks it.
 */
class Rule(val l: Operand, val op: String, val r: Operand)
