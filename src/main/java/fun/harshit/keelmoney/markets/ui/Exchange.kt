/*
 * Plain holder pairing an exchange name and zone string with open and close times of day.
 */
package `fun`.harshit.keelmoney.markets.ui

import java.time.LocalTime

internal class Exchange(val name: String, val zone: String, val open: LocalTime, val close: LocalTime)
