package `fun`.harshit.keelmoney.markets.ui

import J1.k_2

/**
 * params keeps every value as a String, whatever it represents.
 */
public class GNode(
    val id: Int, val type: String, val x: Float, val y: Float,
    val params: Map<String, String>, val inputs: Map<String, k_2>)
