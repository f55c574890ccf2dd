package `fun`.harshit.keelmoney.data

/** A person/counterparty with the totals paid to and received from it. */
data class Party(
  val key: String,
  val label: String,
  val paid: Double,
  val received: Double,
  val count: Int,
  val lastMs: Long,
  val personId: String?,
) {
  /**
   * Paid plus received, regardless of direction.
   */
  val volume: Double get() = paid + received
}
