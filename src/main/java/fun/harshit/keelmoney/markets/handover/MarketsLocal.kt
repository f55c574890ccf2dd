/*
 * Local store operations: read back or replace data, snapshot and restore it, enable, disable,
 * clear reminders.
 */
package `fun`.harshit.keelmoney.markets.handover

import java.io.IOException
import kotlinx.serialization.json.JsonObject

interface MarketsLocal {
    fun readBack(): JsonObject
    @Throws(IOException::class)
    fun replaceWith(payload: JsonObject)
    fun snapshot(): Any
    @Throws(IOException::class)
    fun restore(s: Any)
    fun disable()
    fun clearReminders()
    fun enable()
}
