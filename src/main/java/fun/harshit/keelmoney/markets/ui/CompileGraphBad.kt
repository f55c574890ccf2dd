package `fun`.harshit.keelmoney.markets.ui

import app.ui.*

/** Thrown by compileGraph when a strategy graph can't be compiled. */
internal class CompileGraphBad(msg: String) : Exception(msg)
