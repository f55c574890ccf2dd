/*
 * Handlers and typed accessors for a markets screen. Each handler receives the store, a key suffix
 * and the state holders it changes. It updates those holders through small cast helpers, then
 * saves the new value with store.kvPut under a key built from a fixed prefix plus the market name
 * and/or the suffix. The accessors cast the held value to the expected type, so each holder must
 * already contain that type. Dialog handlers finish by writing false to a flag. Picking a market
 * resets the dependent state, while zoom and pan keep bar counts and offsets within range.
 */
package `fun`.harshit.keelmoney.markets.ui

import `fun`.harshit.keelmoney.markets.MarketsStore
import `fun`.harshit.keelmoney.markets.data.Inst
import `fun`.harshit.keelmoney.markets.data.MarketData
import `fun`.harshit.keelmoney.markets.data.Markets
import `fun`.harshit.keelmoney.markets.data.PlotRange
import `fun`.harshit.keelmoney.markets.data.SrvResult
import collections.CollectionUtils
import collections.IterableUtils
import core.UnitValue
import functions.TwoArgFunction
import numbers.Bounds
import runtime.CallbackSlot
import runtime.Composer2
import runtime.IntStateHolder
import runtime.MutableIntState
import runtime.MutableState2
import runtime.Updater
import text.NumberParser
import util.StateFactory

private fun onInsts133(
    store: MarketsStore,
    suffix: String,
    instsState: MutableState2,
    list: List<Inst>
): UnitValue {
    // The holder is updated first, and then the encoded form of the same list is saved under
    // "mk_insts" plus the suffix.
    writeInstList52(instsState, list)
    store.kvPut(StateFactory.concat("mk_insts", suffix), Inst.encodeAll(list))
    return UnitValue.VALUE
}

private fun onCustomPicked120(
    store: MarketsStore,
    suffix: String,
    customList: MutableState2,
    marketState: MutableState2,
    symbolState: MutableState2,
    dialogState: MutableState2,
    symbol: String
): UnitValue {
    // The new symbol is appended, then distinct keeps each symbol's first occurrence, so
    // re-picking a known symbol does not move it. Then take(12) caps the list. With twelve
    // distinct entries already, picking a thirteenth symbol drops it from this list, although it
    // still becomes the current symbol below.
    writeStringList31(
        customList,
        IterableUtils.take(12, IterableUtils.distinct(IterableUtils.plus(readStringList30(customList), symbol)))
    )
    // The list is read back after the write, so the capped list is what gets saved. This key uses
    // the market name without the suffix, unlike the symbol key below.
    store.kvPut(
        StateFactory.concat("mk_custom_", readString20(marketState)),
        IterableUtils.joinToString(readStringList30(customList), ",", null, null, null, 62)
    )
    writeString28(symbolState, symbol)
    // The key has the form "mk_sym_" + market + suffix, which is the same key that
    // chartPanelPickMarket reads when it restores a market's symbol.
    store.kvPut("mk_sym_" + readString20(marketState) + suffix, symbol)
    writeBool100(dialogState, false)
    return UnitValue.VALUE
}

private fun writeBool100(state: MutableState2, value: Boolean) {
    state.value = value
}

private fun readString125(state: MutableState2): String? {
    return state.value as String?
}

private fun writeString126(state: MutableState2, value: String?) {
    state.value = value
}

/**
 * In Kotlin, casting a null value to the non-null Boolean throws, so every Boolean reader here
 * expects its flag to be initialised.
 */
private fun readBool102(state: MutableState2): Boolean {
    return state.value as Boolean
}

private fun readInstList51(state: MutableState2): List<Inst> {
    return state.value as List<Inst>
}

private fun writeInstList52(state: MutableState2, list: List<Inst>) {
    state.value = list
}

private fun readBool54(state: MutableState2): Boolean {
    return state.value as Boolean
}

private fun writeBool55(state: MutableState2, value: Boolean) {
    state.value = value
}

private fun readBool57(state: MutableState2): Boolean {
    return state.value as Boolean
}

private fun writeBool58(state: MutableState2, value: Boolean) {
    state.value = value
}

private fun readBool60(state: MutableState2): Boolean {
    return state.value as Boolean
}

private fun writeBool61(state: MutableState2, value: Boolean) {
    state.value = value
}

private fun readString63(state: MutableState2): String? {
    return state.value as String?
}

private fun writeString64(state: MutableState2, value: String?) {
    state.value = value
}

private fun readLiveTick66(state: MutableState2): Markets.LiveTick? {
    return state.value as Markets.LiveTick?
}

private fun writeLiveTick67(state: MutableState2, tick: Markets.LiveTick?) {
    state.value = tick
}

private fun readString70(state: MutableState2): String? {
    return state.value as String?
}

private fun writeString71(state: MutableState2, value: String?) {
    state.value = value
}

/**
 * The holder must actually be a MutableIntState, or the cast fails. The other Int readers and
 * writers below depend on the same condition.
 */
private fun readInt73(holder: IntStateHolder): Int {
    return (holder as MutableIntState).value
}

private fun writeInt74(holder: IntStateHolder, value: Int) {
    (holder as MutableIntState).value = value
}

private fun readInt76(holder: IntStateHolder): Int {
    return (holder as MutableIntState).value
}

private fun writeInt77(holder: IntStateHolder, value: Int) {
    (holder as MutableIntState).value = value
}

private fun readString79(state: MutableState2): String? {
    return state.value as String?
}

private fun writeString80(state: MutableState2, value: String?) {
    state.value = value
}

private fun readBool82(state: MutableState2): Boolean {
    return state.value as Boolean
}

private fun writeBool83(state: MutableState2, value: Boolean) {
    state.value = value
}

private fun readString85(state: MutableState2): String? {
    return state.value as String?
}

/**
 * Clears the flag that readBool82 reads and that onHistory129 closes after a valid entry.
 */
private fun clearFlag127(state: MutableState2): UnitValue {
    writeBool83(state, false)
    return UnitValue.VALUE
}

private fun readMap94(state: MutableState2): Map<Int, SrvResult>? {
    return state.value as Map<Int, SrvResult>?
}

private fun writeMap95(state: MutableState2, map: Map<Int, SrvResult>?) {
    state.value = map
}

private fun readBool99(state: MutableState2): Boolean {
    return state.value as Boolean
}

private fun clearFlag110(state: MutableState2): UnitValue {
    writeBool106(state, false)
    return UnitValue.VALUE
}

private fun labelFor114(state: MutableState2, symbol: String): String {
    // The label depends on the market currently held in the state as well as on the symbol.
    return Markets.label(readString20(state), symbol)
}

private fun normaliseFor116(state: MutableState2, symbol: String): String {
    return Markets.normalise(readString20(state), symbol)
}

private fun onSymbolPicked118(
    store: MarketsStore,
    suffix: String,
    symbolState: MutableState2,
    marketState: MutableState2,
    pendingState: MutableState2,
    dialogState: MutableState2,
    symbol: String
): UnitValue {
    writeString28(symbolState, symbol)
    store.kvPut("mk_sym_" + readString20(marketState) + suffix, symbol)
    // A pending symbol is cleared only when it is the one just picked. A different pending symbol
    // is left in place.
    if (readString63(pendingState) == symbol) {
        writeString64(pendingState, null)
    }
    writeBool100(dialogState, false)
    return UnitValue.VALUE
}

private fun clearFlag122(state: MutableState2): UnitValue {
    writeBool100(state, false)
    return UnitValue.VALUE
}

private fun writeString28(state: MutableState2, value: String?) {
    state.value = value
}

// Saves the typed history range only when it parses.
private fun onHistory129(
    store: MarketsStore,
    suffix: String,
    rangeState: MutableState2,
    histState: MutableState2,
    dialogState: MutableState2
): UnitValue {
    // The range text is parsed only as a check. If the text does not parse, nothing is saved and
    // the dialog flag stays true.
    if (PlotRange.parse(readString125(rangeState)) != null) {
        // The trimmed text is stored rather than the parsed range, and the saved key holds that
        // trimmed text.
        writeString80(histState, NumberParser.trim(readString125(rangeState)).toString())
        store.kvPut(StateFactory.concat("mk_hist", suffix), readString79(histState))
        writeBool83(dialogState, false)
    }
    return UnitValue.VALUE
}

private fun clearFlag131(state: MutableState2): UnitValue {
    writeBool61(state, false)
    return UnitValue.VALUE
}

private fun readString48(state: MutableState2): String? {
    return state.value as String?
}

private fun writeString49(state: MutableState2, value: String?) {
    state.value = value
}

private fun readInt45(state: MutableState2): Int? {
    return state.value as Int?
}

private fun writeInt46(state: MutableState2, value: Int?) {
    state.value = value
}

private fun readString42(state: MutableState2): String? {
    return state.value as String?
}

private fun writeString43(state: MutableState2, value: String?) {
    state.value = value
}

private fun writeMarketData40(state: MutableState2, data: MarketData?) {
    state.value = data
}

private fun writeString34(state: MutableState2, value: String?) {
    state.value = value
}

private fun readMarketData39(state: MutableState2): MarketData? {
    return state.value as MarketData?
}

private fun writeMarketData37(state: MutableState2, data: MarketData?) {
    state.value = data
}

private fun readMarketData36(state: MutableState2): MarketData? {
    return state.value as MarketData?
}

private fun readString33(state: MutableState2): String? {
    return state.value as String?
}

private fun readStringList30(state: MutableState2): List<String> {
    return state.value as List<String>
}

private fun readString27(state: MutableState2): String? {
    return state.value as String?
}

private fun readBool105(state: MutableState2): Boolean {
    return state.value as Boolean
}

private fun writeBool103(state: MutableState2, value: Boolean) {
    state.value = value
}

private fun readString24(state: MutableState2): String? {
    return state.value as String?
}

private fun writeString25(state: MutableState2, value: String?) {
    state.value = value
}

private fun clearFlag112(state: MutableState2): UnitValue {
    writeBool106(state, false)
    return UnitValue.VALUE
}

private fun writeString21(state: MutableState2, value: String?) {
    state.value = value
}

private fun readString20(state: MutableState2): String {
    return state.value as String
}

private fun writeBool106(state: MutableState2, value: Boolean) {
    state.value = value
}

private fun writeStringList31(state: MutableState2, value: List<String>) {
    state.value = value
}

// Scales the visible bar count, clamps it and saves it.
private fun chartPanelZoom(
    store: MarketsStore,
    suffix: String,
    offsetState: IntStateHolder,
    zoom: Float
) {
    // The count is scaled and then rounded. For example, 100 bars at zoom 1.5 become 150, and 10
    // bars at zoom 0.5 become 5, which is raised to the floor of 15. The ceiling is 25000.
    writeInt74(offsetState, Bounds.clamp(Math.round(readInt73(offsetState) * zoom), 15, 25000))
    // The value saved is read back after clamping, so the store always matches the holder.
    store.kvPut(StateFactory.concat("mk_vis", suffix), readInt73(offsetState).toString())
}

// Switches market; falls back to the second interval and the first preset symbol when nothing valid is saved.
private fun chartPanelPickMarket(
    store: MarketsStore,
    suffix: String,
    marketState: MutableState2,
    intervalState: MutableState2,
    symbolState: MutableState2,
    dataState: MutableState2,
    candlesState: MutableState2,
    histState: MutableState2,
    pendingState: MutableState2,
    offsetState: IntStateHolder,
    optionModeState: MutableState2,
    market: String
) {
    // The market is saved under the "mk_market" key with the suffix, and no market name is
    // included.
    writeString21(marketState, market)
    store.kvPut("mk_market" + suffix, market)
    val intervals: List<String> = Markets.intervals(market)
    var saved: String? = store.kvGet("mk_int_" + market + suffix)
    // A saved interval is kept only if the new market still lists it. Otherwise it falls through
    // to the default.
    if (saved == null || saved != null && !intervals.contains(saved)) saved = null
    // The default uses index 1 when the list has at least two entries, and otherwise the last
    // index. For example, ["1m","5m","1h"] gives "5m" and ["1d"] gives "1d". An empty list gives
    // index -1 and fails.
    writeString25(intervalState, saved ?: intervals[if (1 <= CollectionUtils.lastIndex(intervals)) 1 else CollectionUtils.lastIndex(intervals)])
    var savedSym: String? = store.kvGet("mk_sym_" + market + suffix)
    // The market must appear in PRESETS with a non-empty list, or this line throws. A saved symbol
    // is used without checking it against the presets.
    if (savedSym == null) savedSym = IterableUtils.first(Markets.PRESETS[market]!!)
    writeString28(symbolState, savedSym)
    // Loaded data, candles, history, the pending symbol and the offset are all cleared, so nothing
    // from the previous market survives the switch.
    writeMarketData37(dataState, null)
    writeMarketData40(candlesState, null)
    writeString43(histState, null)
    writeString64(pendingState, null)
    writeInt77(offsetState, 0)
    // The option mode is forced to "off" for every market except "Binance" and "Binance Perp". For
    // those two, the current mode is left unchanged.
    if (market != "Binance" && market != "Binance Perp") writeString86(optionModeState, "off")
}

private fun writeString86(state: MutableState2, value: String?) {
    state.value = value
}

// Keeps the offset between zero and the number of bars left outside the visible window.
private fun chartPanelPan(
    offsetState: IntStateHolder,
    countState: IntStateHolder,
    delta: Int,
    maxCount: Int
) {
    // The visible count is clamped to at least 15 and at most maxCount, with a floor of 15 for the
    // upper bound. For example, maxCount 500 and count 100 give maxOffset 400. With maxCount 10,
    // the count becomes 15 and maxOffset is 0.
    val maxOffset: Int = Math.max(0, maxCount - Bounds.clamp(readInt73(countState), 15, Math.max(15, maxCount)))
    // For example, an offset of 390 plus a delta of 20 is held at 400, and a negative result is
    // held at 0.
    writeInt77(offsetState, Bounds.clamp(readInt76(offsetState) + delta, 0, maxOffset))
}

private fun readInt88(holder: IntStateHolder): Int {
    return (holder as MutableIntState).value
}

private fun readInt91(slot: CallbackSlot): Int {
    // The slot's value may be any Number, and it is truncated to Int.
    return (slot.value as Number).toInt()
}

private fun writeInt89(holder: IntStateHolder, value: Int) {
    (holder as MutableIntState).value = value
}

private fun clearFlag135(state: MutableState2): UnitValue {
    writeBool58(state, false)
    return UnitValue.VALUE
}

private fun chartPanelRecompose137(flags: Int, content: TwoArgFunction, changed: Int, composer: Composer2, dirty: Int): UnitValue {
    // ChartPanel is invoked again with the same flags and content. The changed mask has its lowest
    // bit set and then passes through Updater.updateChangedFlags.
    ChartPanel(flags, content, composer, Updater.updateChangedFlags(changed or 1))
    return UnitValue.VALUE
}
