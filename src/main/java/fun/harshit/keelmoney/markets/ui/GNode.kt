package `fun`.harshit.keelmoney.markets.ui

import app.ui.*

/**
 * params keeps every value as a String, whatever it represents.
 */
public class GNode(
    val id: Int, val type: String, val x: Float, val y: Float,
    val params: Map<String, String>, val inputs: Map<String, Pair<Int, Int>>)
