package app.sync

import java.security.MessageDigest

/**
 * Deterministic dedupe-key derivation for ingest rows.
 */
object DedupeKeys {

    /** Hashes [body] and the other fields into a 40-char hex key. */
    fun dedupeKey(app: String, kind: String, body: String, ts: Long): String =
        sha256Hex("$app|$kind|$ts||${sha256Hex(body).take(16)}").take(40)

    fun sha256Hex(s: String): String {
        val bytes = MessageDigest.getInstance("SHA-256").digest(s.toByteArray(Charsets.UTF_8))
        // %02x pads every byte, negatives included, to two lowercase hex digits, so a SHA-256
        // digest always gives 64 chars.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
