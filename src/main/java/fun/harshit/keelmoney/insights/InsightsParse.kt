/*
 * Turns JSON from the insights backend into the app's model objects: market overviews, question
 * answers, chart data, economic events and their details, symbol lists and monthly reviews. Each
 * public entry point takes an element from json() and returns null when the top-level shape is
 * wrong. Inner entries that lack a required field are dropped through mapNotNull, and optional
 * fields fall back to defaults. Shared helpers such as number, confidence, epochMs, meta, study
 * and trace handle the loose formats the same way for every entry point. The object holds no
 * state, so calls can come in any order.
 */
package `fun`.harshit.keelmoney.insights

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.OffsetDateTime
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull

object InsightsParse {
    /**
     * parseToJsonElement throws on malformed text. Catching it turns bad input into a null
     * element, and the entry points then return null through their asObj check.
     */
    fun json(text: String): JsonElement? = runCatching { Json.parseToJsonElement(text) }.getOrNull()

    // The JSON helpers of InsightsModelsKt are extensions; these let the parser call them as
    // plain functions and as references (`?.let(::asArr)`).
    private fun prim(e: JsonElement?): JsonPrimitive? = e.prim()
    private fun asObj(e: JsonElement?): JsonObject? = e.asObj()
    private fun asArr(e: JsonElement?): JsonArray? = e.asArr()

    /** Tolerant number extraction: strips commas, % and the Unicode minus, and expands K/M/B/T suffixes. */
    fun number(p: JsonPrimitive): Double? {
        // doubleOrNull also parses numeric string content, so "1.5" resolves here. NaN and
        // infinities return null at once and never reach the suffix handling.
        p.doubleOrNull?.let { return if (it.isFinite()) it else null }
        // JSON null and blank strings stop here with null.
        val t = p.contentOrNull?.trim()?.takeIf(String::isNotEmpty) ?: return null
        var s = t.replace(",", "").replace("%", "").replace("−", "-").trim()
        // The suffix check ignores case. "2.5k" picks 1e3, the k is dropped, and the result is
        // 2500.0. "1e3" ends in a digit, so it keeps a multiplier of 1.0.
        val mult =
            when (s.lastOrNull()?.uppercaseChar()) {
                'T' -> 1e12
                'B' -> 1e9
                'M' -> 1e6
                'K' -> 1e3
                else -> 1.0
            }
        // Only a recognised suffix is removed. "12X" keeps its X and fails to parse, which gives
        // null.
        if (mult != 1.0) s = s.dropLast(1)
        // A product that overflows is rejected. For example, "1e300T" becomes infinite and returns
        // null.
        return s.toDoubleOrNull()?.times(mult)?.takeIf(Double::isFinite)
    }

    /** Tolerant confidence: accepts 0-1, 0-100, or a word such as low/medium/high. */
    fun confidence(e: JsonElement?): Confidence? {
        // The element is read as a number first. Only text that does not parse as a number goes on
        // to the word table.
        val p = prim(e) ?: return null
        val n = number(p)
        // Values above 1 are read as percentages. 72 becomes 0.72, 0.72 stays as it is, 150
        // becomes 1.5 and is clamped to 1.0, and -0.3 is clamped to 0.0. Exactly 1 stays at 1.0,
        // so it means 100% and not 1%.
        if (n != null) return Confidence(fraction = (if (n > 1) n / 100.0 else n).coerceIn(0.0, 1.0), word = null)
        // The word is trimmed and lowercased before matching, so " High " scores 0.8 and is stored
        // as "high".
        val c = p.contentOrNull?.trim()?.lowercase()?.takeIf(String::isNotEmpty) ?: return null
        val score =
            when (c) {
                "high", "strong" -> 0.8
                "medium", "mid", "moderate" -> 0.5
                "low", "weak" -> 0.25
                else -> null
            }
        // An unrecognised word is kept as the word, with a null fraction.
        return Confidence(fraction = score, word = c)
    }

    /**
     * overview, chart, study lists, events, eventDetail and month all call this on their own
     * top-level object, so each result carries its own Meta.
     */
    fun meta(o: JsonObject): Meta =
        Meta(
            dataAsOf = o.str("data_as_of", "dataAsOf"),
            generatedAt = o.str("generated_at", "generatedAt"),
            attribution = o.str("attribution"),
            caveats = o.strs("caveats"),
        )

    private fun trace(o: JsonObject): List<TraceStep> {
        // The key "trace" wins whenever it is present. If it is not an array, the result is empty
        // and "agent_trace" is not tried. Plain strings become tool-less steps.
        val a = (o["trace"] ?: o["agent_trace"])?.let(::asArr) ?: return emptyList()
        return a.mapNotNull { el ->
            when (el) {
                is JsonPrimitive -> el.contentOrNull?.let { TraceStep(tool = null, text = it) }
                is JsonObject -> {
                    // A step that has only a tool name still appears, with the tool as its text.
                    // Objects with neither a text key nor a tool are dropped.
                    val text = el.str("text", "summary", "result", "note") ?: el.str("tool")
                    text?.let { TraceStep(tool = el.str("tool", "name"), text = it) }
                }
                else -> null
            }
        }
    }

    /**
     * Each element of an array series may be a number or numeric string, an object with a y value,
     * or an [x, y] array. An object series may hold a "y" or "values" array. Labels are appended
     * only for the object and pair forms, so plain numbers add a y with no label. Labels line up
     * with ys only when every entry is a labelled form.
     */
    fun study(o: JsonObject): Study {
        val series = o["chart_series"] ?: o["series"]
        val ys = mutableListOf<Double>()
        val labels = mutableListOf<String>()
        when (series) {
            is JsonArray ->
                series.forEach { el ->
                    val p = prim(el)
                    // The number is tried first, so a numeric string counts as a y value and not
                    // as a label. JSON null matches none of the three forms and is skipped.
                    val n = p?.let(::number)
                    if (n != null) {
                        ys += n
                    } else {
                        val pair = asObj(el)
                        if (pair != null) {
                            pair.num("y", "value", "v")?.let {
                                ys += it
                                // A pair with no x label stores "", so the label stays at the same
                                // index as its y.
                                labels += pair.str("x", "label", "t").orEmpty()
                            }
                        } else {
                            val arr = asArr(el)
                            // A pair array needs at least two entries. Index 1 is the y value,
                            // index 0 the label, and any further entries are ignored.
                            if (arr != null && arr.size >= 2) {
                                prim(arr[1])?.let(::number)?.let {
                                    ys += it
                                    labels += prim(arr[0])?.contentOrNull.orEmpty()
                                }
                            }
                        }
                    }
                }
            is JsonObject ->
                asArr(series["y"] ?: series["values"])?.forEach { el ->
                    prim(el)?.let(::number)?.let { ys += it }
                }
            else -> {}
        }
        // The result becomes one string. An object uses its text, summary or label. Otherwise it
        // joins its first four entries as "key value" with underscores turned into spaces, so
        // {"hit_rate":0.6,"n":40} gives "hit rate 0.6, n 40". take(4) runs before the filter, so
        // non-primitive entries among the first four shrink the output. A blank join gives null.
        val result =
            when (val r = o["result"]) {
                // A missing key gives null. A JSON null falls into the primitive branch and also
                // gives null through contentOrNull.
                null -> null
                is JsonPrimitive -> r.contentOrNull
                is JsonObject ->
                    r.str("text", "summary", "label")
                        ?: r.entries.take(4).mapNotNull { (k, v) ->
                            prim(v)?.contentOrNull?.let { "${k.replace('_', ' ')} $it" }
                        }
                            .joinToString(", ").takeIf(String::isNotBlank)
                is JsonArray -> r.mapNotNull { prim(it)?.contentOrNull }.joinToString(", ").takeIf(String::isNotBlank)
            }
        // A study with no id uses its title as the id, or "" if that is missing too. A study with
        // no title or name is shown as "Study".
        return Study(
            id = o.str("id") ?: o.str("title").orEmpty(),
            title = o.str("title", "name") ?: "Study",
            definition = o.str("definition", "description"),
            n = o.int("n", "sample_size"),
            period = o.str("period", "sample_period"),
            result = result,
            series = ys,
            labels = labels,
        )
    }

    /**
     * study is also public, so answer can parse its own study lists with the same rules.
     */
    private fun studies(o: JsonObject): List<Study> = o.objs("studies").map(::study)

    /**
     * The regime may come as an object or as a bare string. Groups, opportunities, risks, studies
     * and trace each parse their own lists independently.
     */
    fun overview(env: JsonElement?): Overview? {
        val o = asObj(env) ?: return null
        val regimeObj = asObj(o["regime"])
        val regime =
            if (regimeObj != null) {
                Regime(
                    name = regimeObj.str("name", "label") ?: "Unclear",
                    confidence = confidence(regimeObj["confidence"]),
                    evidence = regimeObj.strs("evidence"),
                )
            } else {
                // A bare-string regime has no confidence and no evidence. If "regime" is missing
                // or is some other type, regime is null.
                prim(o["regime"])?.contentOrNull?.let { Regime(name = it, confidence = null, evidence = emptyList()) }
            }
        val groups =
            o.objs("groups").mapNotNull { g ->
                val id = g.str("id") ?: return@mapNotNull null
                Group(
                    id = id,
                    title = g.str("title", "name") ?: GroupMeta.title(id),
                    summary = g.str("summary"),
                    bias = g.str("bias")?.lowercase(),
                    confidence = confidence(g["confidence"]),
                    assets = g.objs("assets").mapNotNull(::asset),
                )
            }
        return Overview(
            date = o.str("date"),
            headline = o.str("headline"),
            regime = regime,
            groups = groups,
            opportunities = o.objs("opportunities").map(::scenario),
            risks = o.objs("risks").map(::scenario),
            eventsToday = o.strs("events_today", "eventsToday"),
            studies = studies(o),
            trace = trace(o),
            meta = meta(o),
        )
    }

    /**
     * The defaults keep every scenario listed even when its title or text is missing.
     */
    private fun scenario(o: JsonObject) =
        Scenario(
            title = o.str("title", "name") ?: "Scenario",
            scenario = o.str("scenario", "text", "description"),
            evidence = o.strs("evidence"),
            invalidation = o.str("invalidation", "invalidated_by"),
            confidence = confidence(o["confidence"]),
        )

    /**
     * symbol is the only required field, and it also serves as the name when none is given.
     * Support and resistance levels are sorted in ascending order.
     */
    private fun asset(o: JsonObject): Asset? {
        val symbol = o.str("symbol") ?: return null
        return Asset(
            symbol = symbol,
            name = o.str("name") ?: symbol,
            last = o.num("last", "price"),
            change1d = o.num("change_1d"),
            change5d = o.num("change_5d"),
            change1m = o.num("change_1m"),
            rsi14 = o.num("rsi14", "rsi"),
            trend = o.str("trend")?.lowercase(),
            support = o.doubles("support").sorted(),
            resistance = o.doubles("resistance").sorted(),
        )
    }

    /**
     * The status is reduced to queued, done, failed or running. With no status at all, an answer
     * or text field means done, otherwise running. Unknown status words also count as running. For
     * example, {"answer":"..."} alone gives done.
     */
    fun answer(env: JsonElement?, question: String, id: String, askedAt: Long): Answer? {
        val top = asObj(env) ?: return null
        val status =
            when (top.str("status", "state")?.lowercase() ?: "") {
                "queued", "pending" -> "queued"
                "completed", "done", "complete", "ok", "success", "finished" -> "done"
                "failed", "error", "cancelled" -> "failed"
                "" -> if (top.str("answer", "text") != null) "done" else "running"
                else -> "running"
            }
        // The payload may sit under an object "result" or directly on the top level. Text is
        // looked up in the result first and then at the top, and an error is kept only when the
        // status is failed.
        val r = asObj(top["result"]) ?: top
        return Answer(
            id = top.str("id", "job_id") ?: id,
            question = question,
            status = status,
            text = r.str("answer", "text") ?: top.str("answer", "text"),
            evidence = r.strs("evidence"),
            studies = r.objs("studies").map(::study),
            series = r.doubles("chart_series", "series"),
            askedAt = askedAt,
            error = if (status == "failed") top.str("error", "message") else null,
        )
    }

    /**
     * For example, 1700000000 is below 1e11, so it is multiplied by 1000 to give milliseconds,
     * while 1700000000000 is kept as it is. doubleOrNull also parses numeric strings, so only text
     * that is not numeric reaches isoToMs.
     */
    fun epochMs(p: JsonPrimitive?): Long? {
        p ?: return null
        // Numbers below 1e11 are taken as epoch seconds.
        p.doubleOrNull?.let { v -> return (if (v < 1e11) v * 1000 else v).toLong() }
        return p.contentOrNull?.let(::isoToMs)
    }

    /**
     * Three formats are tried in turn. The first is a timestamp with an offset. The second is a
     * local date-time, where a space may replace the T, placed in the IST zone. The last is any
     * string whose first ten characters parse as a date, taken at the start of that day in IST.
     * The result is null only if all three fail.
     */
    fun isoToMs(s: String): Long? =
        runCatching { OffsetDateTime.parse(s).toInstant().toEpochMilli() }.getOrNull()
            ?: runCatching {
                    LocalDateTime.parse(s.trim().replace(' ', 'T')).atZone(IST).toInstant().toEpochMilli()
                }
                .getOrNull()
            ?: runCatching { LocalDate.parse(s.trim().take(10)).atStartOfDay(IST).toInstant().toEpochMilli() }
                .getOrNull()

    /**
     * An object supplies its id from id, job_id or jobId. A numeric primitive returns its text,
     * and JSON null gives null.
     */
    fun jobStart(env: JsonElement?): String? {
        (env as? JsonObject)?.str("id", "job_id", "jobId")?.let { return it }
        // Otherwise the job id may come as a bare JSON string.
        return (env as? JsonPrimitive)?.contentOrNull
    }

    /**
     * Candles may be arrays or objects. Entries without a time or without all four prices are
     * dropped, and the rest are sorted by time in ascending order, whatever order the input used.
     */
    fun chart(env: JsonElement?): ChartData? {
        val o = asObj(env) ?: return null
        val candles =
            o.items("candles").mapNotNull { el ->
                when (el) {
                    is JsonArray -> { // [epoch, o, h, l, c, v]
                        // An array candle needs at least five entries. The volume at index 5 is
                        // optional.
                        if (el.size < 5) return@mapNotNull null
                        val t = epochMs(el[0] as? JsonPrimitive) ?: return@mapNotNull null
                        // Every entry is converted with number. The null checks below drop the
                        // candle if any of open, high, low or close failed.
                        val nums = el.map { prim(it)?.let(::number) }
                        if (nums[1] == null || nums[2] == null || nums[3] == null || nums[4] == null) {
                            return@mapNotNull null
                        }
                        // Missing or non-numeric volume becomes 0.0 and does not drop the candle.
                        Candle(
                            t = t,
                            o = nums[1]!!,
                            h = nums[2]!!,
                            l = nums[3]!!,
                            c = nums[4]!!,
                            v = nums.getOrNull(5) ?: 0.0,
                        )
                    }
                    is JsonObject ->
                        Candle(
                            t = epochMs(el["t"] as? JsonPrimitive ?: el["time"] as? JsonPrimitive)
                                ?: return@mapNotNull null,
                            o = el.num("o", "open") ?: return@mapNotNull null,
                            h = el.num("h", "high") ?: return@mapNotNull null,
                            l = el.num("l", "low") ?: return@mapNotNull null,
                            c = el.num("c", "close") ?: return@mapNotNull null,
                            v = el.num("v", "volume") ?: 0.0,
                        )
                    else -> null
                }
            }
                .sortedBy { it.t }
        // A missing or non-object "indicators" becomes an empty object, so the lookups below run
        // against it and not against null.
        val ind = asObj(o["indicators"]) ?: JsonObject(emptyMap())
        // Without a "macd" object, macd is null rather than a Macd with empty lists.
        val macdObj = asObj(ind["macd"])
        val macd =
            macdObj?.let { m ->
                Macd(
                    macd = m.series("macd"),
                    signal = m.series("signal"),
                    hist = m.series("hist", "histogram"),
                )
            }
        // "bbands" is preferred. "bollinger" is used when "bbands" is missing or is not an object.
        val bbObj = asObj(ind["bbands"]) ?: asObj(ind["bollinger"])
        val indicators =
            Indicators(
                ema20 = ind.series("ema20"),
                ema50 = ind.series("ema50"),
                ema200 = ind.series("ema200"),
                rsi14 = ind.series("rsi14", "rsi"),
                macd = macd,
                bbUpper = bbObj?.series("upper") ?: emptyList(),
                bbMid = bbObj?.series("mid") ?: emptyList(),
                bbLower = bbObj?.series("lower") ?: emptyList(),
            )
        // In the lists below, levels need a price, signals a time, backtests a rule and
        // recommendations a title. Items without these are skipped. Signals are sorted by time,
        // and notes accept either an object with text or a plain value.
        return ChartData(
            symbol = o.str("symbol").orEmpty(),
            interval = o.str("interval").orEmpty(),
            candles = candles,
            indicators = indicators,
            levels =
                o.objs("levels").mapNotNull { lv ->
                    Level(
                        type = lv.str("type")?.lowercase() ?: "level",
                        price = lv.num("price") ?: return@mapNotNull null,
                        touches = lv.int("touches"),
                        strength = lv.num("strength"),
                        firstSeen = lv.str("first_seen"),
                    )
                },
            signals =
                o.objs("signals")
                    .mapNotNull { s ->
                        val t =
                            epochMs(s["t"] as? JsonPrimitive ?: s["time"] as? JsonPrimitive)
                                ?: return@mapNotNull null
                        // The arguments are time, type, label and price. The type defaults to
                        // "signal", and the label falls back to the raw type or "".
                        Signal(t, s.str("type")?.lowercase() ?: "signal", s.str("label") ?: s.str("type").orEmpty(), s.num("price"))
                    }
                    .sortedBy { it.t },
            notes =
                o.items("notes").mapNotNull { nEl ->
                    when (nEl) {
                        is JsonObject -> nEl.str("text")?.let { Note(it, evidence = nEl.strs("evidence")) }
                        else -> prim(nEl)?.contentOrNull?.let { Note(it, evidence = emptyList()) }
                    }
                },
            backtests =
                o.objs("backtests").mapNotNull { b ->
                    Backtest(
                        rule = b.str("rule") ?: return@mapNotNull null,
                        n = b.int("n"),
                        hitRate = b.num("hit_rate"),
                        avgFwdReturn = b.num("avg_fwd_return"),
                        horizon = b.str("horizon"),
                        samplePeriod = b.str("sample_period"),
                        note = b.str("note", "message"),
                    )
                },
            recos =
                o.objs("recommendations").mapNotNull { r ->
                    Reco(
                        title = r.str("title") ?: return@mapNotNull null,
                        bias = r.str("bias")?.lowercase(),
                        confidence = confidence(r["confidence"]),
                        invalidation = r.str("invalidation"),
                        evidence = r.strs("evidence"),
                    )
                },
            studies = studies(o),
            trace = trace(o),
            meta = meta(o),
        )
    }

    /**
     * A bare array is wrapped as {"events": array} so that both shapes take the same path. In that
     * case meta is read from the wrapper, which holds nothing else. day is passed on as the
     * fallback date for every event.
     */
    fun events(env: JsonElement?, day: LocalDate? = null): EventList? {
        val o =
            asObj(env) ?: (asArr(env)?.let { JsonObject(mapOf("events" to it)) }) ?: return null
        return EventList(
            events = o.objs("events").mapNotNull { event(it, day) },
            meta = meta(o),
        )
    }

    /** Clamped to 1..3; accepts a number or a word such as red/orange/high/medium. */
    fun importance(e: JsonElement?): Int {
        // A missing value gives 1. A number is truncated before clamping, so 2.7 gives 2, 5 gives
        // 3 and 0 gives 1. Unknown words give 1.
        val p = prim(e) ?: return 1
        number(p)?.let { return it.toInt().coerceIn(1, 3) }
        return when (p.contentOrNull?.lowercase()) {
            "red", "high" -> 3
            "orange", "medium", "med", "moderate" -> 2
            else -> 1
        }
    }

    /**
     * title is required, and it doubles as the id. The date is read from the first ten characters.
     * An unparsable or missing date falls back to day, which eventTime uses for bare HH:mm times.
     */
    fun event(o: JsonObject, day: LocalDate? = null): EventItem? {
        val title = o.str("title", "name") ?: return null
        val date = o.str("date")
        val time = o.str("time_ist", "time")
        val eventDay =
            date?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() } ?: day
        val (ts, hhmm) = eventTime(time, eventDay)
        // Each of the beat and miss counts under "observed" comes either from an object's own n or
        // from a bare number. previous, forecast and actual keep both their raw text and their
        // parsed value.
        return EventItem(
            id = o.str("id") ?: title,
            dateIso = date,
            timeMs = ts,
            timeLabel = hhmm,
            country = o.str("country"),
            title = title,
            importance = importance(o["importance"]),
            previous = fig(o["previous"]),
            forecast = fig(o["forecast"]),
            actual = fig(o["actual"]),
            unit = o.str("unit"),
            reminders = asObj(o["reminders"])?.let { Reminders(it.flag("h1", "1h"), it.flag("m5", "5m")) },
            playbook =
                asObj(o["playbook"])?.let {
                    Playbook(it.str("above", "above_forecast"), it.str("below", "below_forecast"), it.str("india_link"))
                },
            observed =
                asObj(o["observed"])?.let { ob ->
                    Observed(
                        n = ob.int("n"),
                        beat = reactions(ob["beat"]),
                        miss = reactions(ob["miss"]),
                        beatN = asObj(ob["beat"])?.int("n") ?: prim(ob["beat"])?.let(::number)?.toInt(),
                        missN = asObj(ob["miss"])?.int("n") ?: prim(ob["miss"])?.let(::number)?.toInt(),
                    )
                },
            forecastDerived = o.flag("forecast_is_derived") == true,
        )
    }

    /** Server time may be an ISO timestamp (with offset or IST-local) or bare HH:mm on [day]. */
    fun eventTime(timeIst: String?, day: LocalDate?): Pair<Long?, String?> {
        // The label is always HH:mm in IST when the time can be resolved. An offset timestamp is
        // converted to IST, and a local date-time is assumed to be IST already. LocalTime.toString
        // drops zero seconds, and take(5) cuts "14:30:15" to "14:30".
        val s = timeIst?.trim()
        if (s.isNullOrEmpty()) return null to null
        runCatching { OffsetDateTime.parse(s) }.getOrNull()?.let {
            return it.toInstant().toEpochMilli() to
                it.atZoneSameInstant(IST).toLocalTime().toString().take(5)
        }
        runCatching { LocalDateTime.parse(s.replace(' ', 'T')) }.getOrNull()?.let {
            return it.atZone(IST).toInstant().toEpochMilli() to it.toLocalTime().toString().take(5)
        }
        // The pattern is anchored only at the start, so "14:30 IST" and "9:05" both match. "9:05"
        // comes out as "09:05".
        val hm = Regex("""^(\d{1,2}):(\d{2})""").find(s)
        if (hm != null && day != null) {
            // Out-of-range parts are clamped rather than rejected. "25:70" becomes 23:59.
            val lt = LocalTime.of(hm.groupValues[1].toInt().coerceIn(0, 23), hm.groupValues[2].toInt().coerceIn(0, 59))
            return day.atTime(lt).atZone(IST).toInstant().toEpochMilli() to lt.toString()
        }
        // Without a day, or for text that is not a time, the timestamp is null and the label keeps
        // at most eight characters of the text.
        return null to s.take(8)
    }

    /** {"UP": 62.0, ...}; the sample count "n" is skipped. */
    private fun reactions(e: JsonElement?): Map<String, Double> {
        // For example, {"UP":62,"DOWN":"38%","n":40} gives {UP=62.0, DOWN=38.0}. Values that are
        // not numeric are dropped.
        val o = asObj(e) ?: return emptyMap()
        return o
            .mapNotNull { (k, v) -> if (k == "n") null else prim(v)?.let(::number)?.let { k to it } }
            .toMap()
    }

    private fun fig(e: JsonElement?): Fig? {
        val p = prim(e) ?: return null
        // As a contrast to the comment below, a JSON number 2.5 gives raw "2.5" with wasText
        // false. "n/a" keeps a Fig with a null num.
        val raw = p.contentOrNull ?: return null
        // "raw" keeps the text as sent. A quoted "2.5%" gives wasText true and num 2.5. JSON null
        // has no content and gives no Fig.
        return Fig(raw = raw, num = number(p), wasText = p.isString)
    }

    /**
     * The top-level object must itself parse as an event, so it needs a title. Otherwise the whole
     * detail is null.
     */
    fun eventDetail(env: JsonElement?): EventDetail? {
        val o = asObj(env) ?: return null
        val event = event(o) ?: return null
        // History rows need a date and are sorted in descending order by the date string, which
        // puts ISO dates newest first. The live reactions use only the m5, m15 and m60 keys, in
        // that order. An object value gives a reaction map and is skipped when empty, a bare
        // number gives one value, and a missing window is left out.
        return EventDetail(
            event = event,
            history =
                o.objs("history").mapNotNull { h ->
                    HistoryRow(
                        date = h.str("date") ?: return@mapNotNull null,
                        actual = fig(h["actual"]),
                        forecast = fig(h["forecast"]),
                        previous = fig(h["previous"]),
                        surpriseClass = h.str("surprise_class", "surprise")?.lowercase(),
                        reactions = reactions(h["reactions"]),
                    )
                }
                    .sortedByDescending { it.date },
            conditional =
                o.objs("conditional").mapNotNull { c ->
                    Conditional(
                        condition = c.str("condition") ?: return@mapNotNull null,
                        n = c.int("n"),
                        avg = reactions(c["avg_reactions"]),
                    )
                },
            live =
                asObj(o["reaction_today"] ?: o["reactionToday"])?.let { rt ->
                    listOf("m5" to "+5 min", "m15" to "+15 min", "m60" to "+60 min").mapNotNull { (k, label) ->
                        rt[k]?.let { el ->
                            when (el) {
                                is JsonObject -> reactions(el).takeIf { it.isNotEmpty() }?.let { LiveReaction(label, it, null) }
                                else -> prim(el)?.let(::number)?.let { LiveReaction(label, emptyMap(), it) }
                            }
                        }
                    }
                } ?: emptyList(),
            meta = meta(o),
        )
    }

    fun symbols(env: JsonElement?): List<SymbolInfo>? {
        // A bare array or an object's symbols, items or data list is accepted. Entries that are
        // not objects, or that lack an id or symbol, are dropped.
        val arr = asArr(env) ?: asObj(env)?.let { it.items("symbols", "items", "data") } ?: return null
        return arr.mapNotNull { el ->
            (el as? JsonObject)?.let { o ->
                SymbolInfo(
                    id = o.str("id", "symbol") ?: return@mapNotNull null,
                    name = o.str("name") ?: o.str("id", "symbol")!!,
                    group = o.str("group") ?: "other",
                    kind = o.str("kind"),
                    aliases = o.strs("aliases"),
                    intervals = o.strs("intervals_available", "intervals"),
                    dailyFrom = o.str("has_daily_history_from"),
                )
            }
        }
    }

    /** A month line is either a non-blank plain string or an object with a name. */
    private fun line(e: JsonElement?): MonthLine? {
        // A blank string falls through to asObj, which returns null, so the line is dropped. A
        // number such as 5 becomes a line titled "5".
        prim(e)?.contentOrNull?.takeIf(String::isNotBlank)?.let {
            return MonthLine(title = it, detail = null, value = null, kind = null)
        }
        val o = asObj(e) ?: return null
        // An object line needs a name-like key, and its detail, value and kind are optional.
        val name = o.str("name", "title", "symbol", "asset") ?: return null
        return MonthLine(
            title = name,
            detail = o.str("note", "detail", "summary", "reaction", "text", "date"),
            value = o.num("change_pct", "change", "return", "price", "level", "value"),
            kind = o.str("type", "kind", "importance"),
        )
    }

    /**
     * Timeline entries need a date. The regime defaults to "Unclear", and the entries are sorted
     * by the date string. The four line lists share line(), so unreadable entries are skipped in
     * each.
     */
    fun month(env: JsonElement?): Month? {
        val o = asObj(env) ?: return null
        return Month(
            from = o.str("from"),
            to = o.str("to"),
            timeline =
                o.items("regime_timeline")
                    .mapNotNull { el ->
                        (el as? JsonObject)?.let { t ->
                            t.str("date")?.let { d -> RegimeDay(d, t.str("regime", "name") ?: "Unclear") }
                        }
                    }
                    .sortedBy { it.date },
            best = o.items("best").mapNotNull(::line),
            worst = o.items("worst").mapNotNull(::line),
            keyEvents = o.items("key_events").mapNotNull(::line),
            levels = o.items("levels_to_watch").mapNotNull(::line),
            studies = studies(o),
            meta = meta(o),
        )
    }
}
