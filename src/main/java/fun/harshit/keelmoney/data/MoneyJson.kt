/*
 * Turns loosely shaped server JSON into Txn and ServerSub lists. rows locates the record array,
 * and prim and str read the first present field among alternative key spellings, so each model
 * field accepts several names. amount and time normalise formatted numbers and mixed timestamp
 * styles, and records missing a required value are dropped rather than failing the whole parse.
 */
package `fun`.harshit.keelmoney.data

import java.time.LocalDate
import java.time.OffsetDateTime
import java.util.Locale
import kotlin.math.abs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull

// Tolerant JSON → money models.
object MoneyJson {

  /**
   * Non-object entries are skipped; any other element, or no matching array key, yields an empty
   * list.
   */
  private fun rows(el: JsonElement, vararg keys: String): List<JsonObject> {
    val arr: JsonArray? = when (el) {
      is JsonArray -> el
      is JsonObject -> keys.firstNotNullOfOrNull { k -> (el[k] as? JsonArray) }
      else -> null
    }
    return arr?.mapNotNull { it as? JsonObject } ?: emptyList()
  }

  /**
   * A JSON null counts as absent, so the next key is tried.
   */
  private fun prim(o: JsonObject, vararg keys: String): JsonPrimitive? =
    keys.firstNotNullOfOrNull { k -> (o[k] as? JsonPrimitive)?.takeIf { it.contentOrNull != null } }

  private fun str(o: JsonObject, vararg keys: String): String = prim(o, *keys)?.contentOrNull ?: ""

  /**
   * Accepts a number or a string such as "₹1,234.50", which becomes 1234.5; other text gives null.
   */
  fun amount(p: JsonPrimitive?): Double? {
    if (p == null) return null
    p.doubleOrNull?.let { return it }
    val s = p.contentOrNull?.replace(",", "")?.replace("₹", "")?.trim() ?: return null
    return s.toDoubleOrNull()
  }

  /** Epoch ms from an ISO timestamp / date string / epoch number. */
  fun time(p: JsonPrimitive?): Long? {
    if (p == null) return null
    // Numbers below 1e11 are treated as seconds: 1.7e9 becomes 1.7e12 ms, while a millisecond
    // value passes through unchanged.
    p.doubleOrNull?.let { n -> return (if (n < 1e11) (n * 1000) else n).toLong() }
    val s = p.contentOrNull ?: return null
    // A full offset timestamp is tried first; otherwise the first ten characters are read as a
    // date and placed at noon IST.
    runCatching { return OffsetDateTime.parse(s).toInstant().toEpochMilli() }
    runCatching {
      val d = LocalDate.parse(s.take(10))
      return d.atTime(12, 0).atZone(IST).toInstant().toEpochMilli()
    }
    return null
  }

  private fun institutionAndLast4(institution: String, last4: String): String =
    listOf(institution.trim(), if (last4.isBlank()) "" else "••${last4.trim()}").filter { it.isNotBlank() }.joinToString(" ")

  /**
   * Tries a nested account object, then a plain account string, then flat fields, then the id;
   * institution "Bank" with last4 "1234" gives "Bank ••1234".
   */
  fun account(o: JsonObject): String {
    (o["account"] as? JsonObject)?.let { a ->
      val s = institutionAndLast4(str(a, "institution", "bank"), str(a, "last4"))
        .ifBlank { str(a, "label") }
      if (s.isNotBlank()) return s
    }
    (o["account"] as? JsonPrimitive)?.contentOrNull
      ?.takeIf { it.isNotBlank() }?.let { return it }
    val s2 = institutionAndLast4(str(o, "account_institution", "institution", "bank"), str(o, "account_last4", "last4"))
      .ifBlank { str(o, "account_label", "label") }
    if (s2.isNotBlank()) return s2
    val id = str(o, "account_id")
    // A literal "null" string counts as missing; with nothing found the result is empty.
    return if (id.isNotBlank() && id != "null") "Account $id" else ""
  }

  fun transactions(el: JsonElement): List<Txn> {
    // Rows without a parsable time or amount are dropped; amounts are stored unsigned, with
    // direction carried by debit.
    val list = rows(el, "transactions", "items", "rows", "data").mapNotNull { o ->
      val ts = time(prim(o, "ts", "at", "time", "timestamp", "date")) ?: return@mapNotNull null
      val amt = amount(prim(o, "amount", "amount_inr", "value")) ?: return@mapNotNull null
      val dir = str(o, "direction", "type", "dir").lowercase(Locale.ROOT)
      // Anything not marked as incoming counts as outgoing.
      val debit = !(dir == "credit" || dir == "cr" || dir == "in" || dir == "received" || dir == "income")
      val cp = str(o, "counterparty", "merchant", "payee", "name", "description")
      val pid = prim(o, "person_id", "personId")?.contentOrNull
        ?.takeIf { it.isNotBlank() && it != "null" }
      // Without an id, one is built from time, amount and payee, so identical rows of that kind
      // collapse in the dedupe below.
      Txn(
        id = str(o, "id", "txn_id", "dedupe_key").ifBlank { "$ts-$amt-$cp" },
        tsMs = ts,
        debit = debit,
        amount = abs(amt),
        counterparty = cp,
        method = str(o, "method", "mode"),
        status = str(o, "status").ifBlank { "success" }.lowercase(Locale.ROOT),
        account = account(o),
        category = str(o, "category"),
        personId = pid,
        ownTransfer = prim(o, "own_transfer", "ownTransfer")?.booleanOrNull ?: false,
        utr = str(o, "utr"),
      )
    }
    // Duplicate ids keep their first occurrence; the result is newest first.
    return list.distinctBy { it.id }.sortedByDescending { it.tsMs }
  }

  fun subscriptions(el: JsonElement): List<ServerSub> =
    rows(el, "subscriptions", "items", "rows", "data").mapNotNull { o ->
      val name = str(o, "merchant", "name").ifBlank { return@mapNotNull null }
      ServerSub(
        merchant = name,
        amount = amount(prim(o, "amount")) ?: 0.0,
        periodDays = Money.periodDays(str(o, "period")),
        lastSeenMs = time(prim(o, "last_seen", "lastSeen")),
        nextDueMs = time(prim(o, "next_due", "nextDue")),
      )
    }
}
