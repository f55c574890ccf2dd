"""Stand-in for the app server's market insights and analyst routes.

Everything is computed from the price series of prices.py (stubs/data/prices.json) and the
calendar in stubs/data/insights_events.json, whose days are counted from today in IST:

  GET  /actions/markets/insights/overview       regime, market groups, scenarios, study, trace
  GET  /actions/markets/insights/month          the last 30 days: regimes, best/worst, events, levels
  GET  /actions/markets/insights/symbols        the assets with their intervals
  GET  /actions/markets/insights/chart?symbol=&interval=&limit=
                                                candles, EMA/RSI/MACD/bands, levels, signals, notes,
                                                backtests, recommendations
  GET  /actions/markets/insights/events?date=YYYY-MM-DD&days=N
  GET  /actions/markets/insights/events/<id>    one event with its past releases and reactions
  POST /actions/markets/analyst/ask             {"question": "..."} -> {"id": "job-N"}
  GET  /actions/markets/analyst/jobs/<id>       "queued", then "running", then "done" from the third
                                                poll, with an answer composed from the same data.

The analyst is a plain stand-in: no language model, only the figures above put into sentences.
server.py adds ROUTES to its own.
"""
import itertools
import json
import os
import random
import re
import threading
import time
from datetime import date, datetime, timedelta, timezone
from urllib.parse import unquote_plus

import prices

IST = timezone(timedelta(hours=5, minutes=30))
DAY_MS = 86_400_000
BASE = '/actions/markets/insights'
GROUPS = {'NSE': 'india', 'US': 'us', 'CME': 'commodities', 'Binance': 'crypto'}
KINDS = {'india': 'equity', 'us': 'equity', 'commodities': 'future', 'crypto': 'crypto'}
INTERVALS = ['5m', '15m', '1h', '1d']
# Reaction columns of the app (Fmt.reactionKeys) and the assets they are read from.
REACTIONS = {'nifty_1d': 'NIFTY', 'spx_1d': 'SPY', 'gold_1d': 'GC', 'btc_1d': 'BTCUSDT'}
CALENDAR = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data', 'insights_events.json')
ATTRIBUTION = 'Stand-in figures computed from the stub price series.'


def error(code, message):
    """The HttpError of server.py, which runs as __main__, so that it answers [code]."""
    import __main__
    return __main__.HttpError(code, message)


def now_ist():
    return datetime.now(IST)


def meta():
    return {'data_as_of': now_ist().replace(microsecond=0).isoformat(), 'attribution': ATTRIBUTION,
            'caveats': ['Figures come from a simulated price series.']}


def r2(v):
    return None if v is None else round(v, 2)


def pct(a, b):
    return (a / b - 1) * 100 if b else 0.0


def ema(values, n):
    """Exponential average aligned with [values]; None until n values have been seen."""
    out, e, k = [], None, 2 / (n + 1)
    for i, v in enumerate(values):
        if i + 1 < n:
            out.append(None)
            continue
        e = sum(values[i + 1 - n:i + 1]) / n if e is None else v * k + e * (1 - k)
        out.append(e)
    return out


def rsi(values, n=14):
    out, gain, loss = [None] * len(values), 0.0, 0.0
    for i in range(1, len(values)):
        d = values[i] - values[i - 1]
        g, l = max(d, 0.0), max(-d, 0.0)
        if i <= n:
            gain, loss = gain + g / n, loss + l / n
        else:
            gain, loss = (gain * (n - 1) + g) / n, (loss * (n - 1) + l) / n
        if i >= n:
            out[i] = 100.0 if loss == 0 else 100 - 100 / (1 + gain / loss)
    return out


def macd(values):
    fast, slow = ema(values, 12), ema(values, 26)
    line = [f - s if f is not None and s is not None else None for f, s in zip(fast, slow)]
    known = [v for v in line if v is not None]
    sig = [None] * (len(line) - len(known)) + ema(known, 9)
    hist = [m - s if m is not None and s is not None else None for m, s in zip(line, sig)]
    return line, sig, hist


def bands(values, n=20, k=2.0):
    up, mid, lo = [], [], []
    for i in range(len(values)):
        if i + 1 < n:
            up.append(None), mid.append(None), lo.append(None)
            continue
        w = values[i + 1 - n:i + 1]
        m = sum(w) / n
        sd = (sum((x - m) ** 2 for x in w) / n) ** 0.5
        up.append(m + k * sd), mid.append(m), lo.append(m - k * sd)
    return up, mid, lo


def levels(cs, last):
    """Supports below and resistances above [last]: swing lows and highs of the last 120 candles,
    those within 1.5% of each other counted as one level touched several times."""
    cs = cs[-120:]
    swings = []
    for i in range(3, len(cs) - 3):
        if cs[i][3] == min(c[3] for c in cs[i - 3:i + 4]):
            swings.append(cs[i][3])
        if cs[i][2] == max(c[2] for c in cs[i - 3:i + 4]):
            swings.append(cs[i][2])
    merged = []
    for p in sorted(swings):
        if merged and p <= merged[-1][0] * 1.015:
            merged[-1] = ((merged[-1][0] * merged[-1][1] + p) / (merged[-1][1] + 1), merged[-1][1] + 1)
        else:
            merged.append((p, 1))
    sup = sorted((m for m in merged if m[0] <= last), key=lambda m: -m[0])[:3]
    res = sorted((m for m in merged if m[0] > last), key=lambda m: m[0])[:3]
    return sup, res


def asset(sym):
    cs = prices.candles(sym['symbol'], '1d', 260)
    closes = [c[4] for c in cs]
    last = closes[-1]
    e20, e50 = ema(closes, 20)[-1], ema(closes, 50)[-1]
    sup, res = levels(cs, last)
    return {'symbol': sym['symbol'], 'name': sym['name'], 'last': r2(last),
            'change_1d': r2(pct(last, closes[-2])), 'change_5d': r2(pct(last, closes[-6])),
            'change_1m': r2(pct(last, closes[-22])), 'rsi14': r2(rsi(closes)[-1]),
            'trend': 'rising' if last > e50 and e20 > e50 else 'falling' if last < e50 and e20 < e50 else 'sideways',
            'support': [r2(p) for p, _ in sup], 'resistance': [r2(p) for p, _ in res]}


def group_of(sym):
    return GROUPS.get(sym['market'], 'other')


def regime_word(up, n):
    breadth = up / n if n else 0.5
    return 'risk_on' if breadth >= 0.6 else 'risk_off' if breadth <= 0.4 else 'mixed'


def scenario(a, rising):
    if rising:
        level = a['support'][0] if a['support'] else None
        return {'title': f"{a['name']} keeps rising", 'scenario': f"{a['name']} is up {a['change_5d']:+.2f}% in 5 days "
                f"with RSI {a['rsi14']:.0f}; the trend is {a['trend']}.",
                'evidence': [f"5-day change {a['change_5d']:+.2f}%", f"RSI {a['rsi14']:.0f}"],
                'invalidation': f"A daily close below {level:,.2f}" if level else None, 'confidence': 'medium'}
    level = a['resistance'][0] if a['resistance'] else None
    return {'title': f"{a['name']} keeps falling", 'scenario': f"{a['name']} is down {a['change_5d']:+.2f}% in 5 days "
            f"with RSI {a['rsi14']:.0f}; the trend is {a['trend']}.",
            'evidence': [f"5-day change {a['change_5d']:+.2f}%", f"RSI {a['rsi14']:.0f}"],
            'invalidation': f"A daily close above {level:,.2f}" if level else None, 'confidence': 'low'}


def after_moves(symbol, falling):
    """The next 5 days' returns after each 5-day fall (or rise) over the last 250 days."""
    closes = [c[4] for c in prices.candles(symbol, '1d', 260)]
    fwd = [pct(closes[i + 5], closes[i]) for i in range(5, len(closes) - 5)
           if (closes[i] < closes[i - 5]) == falling]
    return fwd


def study(sym, falling):
    fwd = after_moves(sym['symbol'], falling)
    avg = sum(fwd) / len(fwd) if fwd else 0.0
    hit = sum(1 for f in fwd if f > 0) / len(fwd) * 100 if fwd else 0.0
    word = 'fall' if falling else 'rise'
    return {'id': f"{sym['symbol'].lower()}-{word}5", 'title': f"{sym['name']} after a 5-day {word}",
            'definition': f"Days when the close was {'below' if falling else 'above'} the close 5 days before, "
                          f"and the return over the next 5 days.",
            'n': len(fwd), 'period': 'last 250 days',
            'result': {'avg_fwd_5d': f'{avg:+.2f}%', 'up_share': f'{hit:.0f}%'},
            'chart_series': [r2(f) for f in fwd[-20:]]}


def overview(body, query):
    syms = prices.symbols()
    assets = [(s, asset(s)) for s in syms]
    up = sum(1 for _, a in assets if a['change_5d'] > 0)
    n = len(assets)
    regime = regime_word(up, n)
    ranked = sorted(assets, key=lambda sa: sa[1]['change_5d'])
    worst, best = ranked[0][1], ranked[-1][1]
    groups = {}
    for s, a in assets:
        groups.setdefault(group_of(s), []).append(a)
    out_groups = []
    for gid, items in groups.items():
        avg = sum(a['change_5d'] for a in items) / len(items)
        out_groups.append({'id': gid, 'summary': '; '.join(f"{a['name']} {a['change_5d']:+.2f}% in 5 days" for a in items),
                           'bias': 'bullish' if avg > 0.5 else 'bearish' if avg < -0.5 else 'neutral',
                           'confidence': r2(min(0.9, 0.4 + abs(avg) / 10)), 'assets': items})
    label = regime.replace('_', ' ').capitalize()
    return dict(meta(), date=now_ist().date().isoformat(),
                headline=f"{label}: {up} of {n} markets rose this week; {best['name']} leads, {worst['name']} lags",
                regime={'name': regime, 'confidence': r2(0.3 + abs(up / n - 0.5) * 1.2),
                        'evidence': [f'{up} of {n} assets rose over 5 days',
                                     f"Best: {best['name']} {best['change_5d']:+.2f}%",
                                     f"Worst: {worst['name']} {worst['change_5d']:+.2f}%"]},
                groups=out_groups,
                opportunities=[scenario(a, True) for _, a in ranked[::-1][:2] if a['change_5d'] > 0],
                risks=[scenario(a, False) for _, a in ranked[:2] if a['change_5d'] < 0],
                events_today=[e['title'] for e in calendar_events() if e['date'] == now_ist().date().isoformat()],
                studies=[study(ranked[-1][0], False)],
                trace=[f'Read 260 daily candles for {n} assets',
                       {'tool': 'breadth', 'text': f'{up} of {n} up over 5 days: {label}'},
                       {'tool': 'levels', 'text': 'Swing highs and lows of the last 120 days'}])


def month(body, query):
    today = now_ist().date()
    syms = prices.symbols()
    series = {s['symbol']: [c[4] for c in prices.candles(s['symbol'], '1d', 32)] for s in syms}
    timeline = []
    for d in range(30):
        up = sum(1 for cl in series.values() if cl[d + 2] > cl[d + 1])
        timeline.append({'date': (today - timedelta(days=29 - d)).isoformat(), 'regime': regime_word(up, len(syms))})
    assets = sorted((asset(s) for s in syms), key=lambda a: a['change_1m'])
    line = lambda a: {'name': a['name'], 'change_pct': a['change_1m'], 'note': f"RSI {a['rsi14']:.0f}, trend {a['trend']}"}
    key_events = []
    for e in calendar_events():
        days = (date.fromisoformat(e['date']) - today).days
        if -30 <= days <= 0 and 'actual' in e:
            ref = 'SPY' if e['country'] == 'US' else 'NIFTY'
            t = day_ms(date.fromisoformat(e['date']))
            key_events.append({'name': e['title'], 'date': e['date'], 'change_pct': r2(move(ref, t, DAY_MS)),
                               'note': f"Actual {e['actual']} against {e['forecast']} expected"})
    watch = []
    for a in assets[-3:]:
        if a['support']:
            watch.append({'name': f"{a['name']} support", 'price': a['support'][0]})
        if a['resistance']:
            watch.append({'name': f"{a['name']} resistance", 'price': a['resistance'][0]})
    return dict(meta(), **{'from': timeline[0]['date'], 'to': timeline[-1]['date'], 'regime_timeline': timeline,
                           'best': [line(a) for a in assets[::-1][:3]], 'worst': [line(a) for a in assets[:3]],
                           'key_events': key_events, 'levels_to_watch': watch, 'studies': [study(syms[0], True)]})


def aliases(sym):
    base = sym['symbol'][:-4] if sym['symbol'].endswith('USDT') else sym['symbol']
    return sorted({base, sym['name'].split()[0]})


def symbols(body, query):
    start = (now_ist().date() - timedelta(days=259)).isoformat()
    return {'symbols': [{'id': s['symbol'], 'name': s['name'], 'group': group_of(s), 'kind': KINDS.get(group_of(s)),
                         'aliases': aliases(s), 'intervals_available': INTERVALS, 'has_daily_history_from': start}
                        for s in prices.symbols()]}


def crosses(a, b, i):
    return a[i - 1] is not None and b[i - 1] is not None and a[i] is not None and b[i] is not None and \
        (a[i - 1] - b[i - 1]) * (a[i] - b[i]) < 0


def chart(body, query):
    sym = prices.find(query.get('symbol', ''))
    if sym is None:
        raise error(404, 'Unknown symbol')
    interval = query.get('interval', '1d')
    if interval not in INTERVALS:
        raise error(400, f'Unknown interval {interval}')
    cs = prices.candles(sym['symbol'], interval, int(query.get('limit', 240)))
    closes = [c[4] for c in cs]
    e20, e50, e200, r = ema(closes, 20), ema(closes, 50), ema(closes, 200), rsi(closes)
    m, sig, hist = macd(closes)
    up, mid, lo = bands(closes)
    last = closes[-1]
    sup, res = levels(cs, last)
    signals = []
    for i in range(1, len(cs)):
        if crosses(e20, e50, i):
            gold = e20[i] > e50[i]
            signals.append({'t': cs[i][0], 'type': 'golden_cross' if gold else 'death_cross',
                            'label': 'EMA20 over 50' if gold else 'EMA20 under 50', 'price': r2(closes[i])})
        if r[i - 1] is not None and r[i] is not None:
            if r[i - 1] < 30 <= r[i]:
                signals.append({'t': cs[i][0], 'type': 'buy', 'label': 'RSI back over 30', 'price': r2(closes[i])})
            if r[i - 1] > 70 >= r[i]:
                signals.append({'t': cs[i][0], 'type': 'sell', 'label': 'RSI back under 70', 'price': r2(closes[i])})
    above = e50[-1] is not None and last > e50[-1]
    fwd = [pct(closes[i + 5], closes[i]) for i in range(50, len(closes) - 5) if e50[i] is not None and closes[i] > e50[i]]
    rising = e20[-1] is not None and e50[-1] is not None and e20[-1] > e50[-1]
    level = (sup[0][0] if sup else None) if rising else (res[0][0] if res else None)
    reco = {'title': ('Buy dips' if rising else 'Sell rallies') + (f' toward {level:,.2f}' if level else ''),
            'bias': 'bullish' if rising else 'bearish', 'confidence': 0.5,
            'invalidation': f"A close {'below' if rising else 'above'} {level:,.2f}" if level else None,
            'evidence': [f'EMA20 {"over" if rising else "under"} EMA50', f'RSI {r[-1]:.0f}' if r[-1] is not None else 'RSI not ready']}
    unit = 'd' if interval == '1d' else ' bars'
    return dict(meta(), symbol=sym['symbol'], interval=interval, candles=cs,
                indicators={'ema20': [r2(v) for v in e20], 'ema50': [r2(v) for v in e50], 'ema200': [r2(v) for v in e200],
                            'rsi14': [r2(v) for v in r],
                            'macd': {'macd': [r2(v) for v in m], 'signal': [r2(v) for v in sig], 'hist': [r2(v) for v in hist]},
                            'bbands': {'upper': [r2(v) for v in up], 'mid': [r2(v) for v in mid], 'lower': [r2(v) for v in lo]}},
                levels=[{'type': 'support', 'price': r2(p), 'touches': t, 'strength': t} for p, t in sup] +
                       [{'type': 'resistance', 'price': r2(p), 'touches': t, 'strength': t} for p, t in res],
                signals=signals[-12:],
                notes=[{'text': f"Close is {'above' if above else 'below'} the 50-period average",
                        'evidence': [f'Close {last:,.2f}', f'EMA50 {e50[-1]:,.2f}' if e50[-1] is not None else 'EMA50 not ready']},
                       f"RSI {r[-1]:.0f}" if r[-1] is not None else 'RSI not ready'],
                backtests=[{'rule': 'Close above EMA50', 'n': len(fwd),
                            'hit_rate': r2(sum(1 for f in fwd if f > 0) / len(fwd)) if fwd else None,
                            'avg_fwd_return': r2(sum(fwd) / len(fwd)) if fwd else None,
                            'horizon': f'5{unit}', 'sample_period': 'this chart'}],
                recommendations=[reco], studies=[study(sym, closes[-1] < closes[-6])],
                trace=[f'{len(cs)} {interval} candles', {'tool': 'indicators', 'text': 'EMA 20/50/200, RSI 14, MACD 12/26/9, bands 20/2'}])


def day_ms(d, hhmm='00:00'):
    h, mi = map(int, hhmm.split(':'))
    return int(datetime(d.year, d.month, d.day, h, mi, tzinfo=IST).timestamp() * 1000)


def move(symbol, t_ms, span_ms):
    """The % move of [symbol] over span_ms from t_ms, on the price walk."""
    sym = prices.find(symbol)
    return pct(prices.close_at(sym, t_ms + span_ms), prices.close_at(sym, t_ms))


def reactions(t_ms, span_ms=DAY_MS):
    return {k: r2(move(s, t_ms, span_ms)) for k, s in REACTIONS.items()}


def history(e):
    """Eight past releases, one every e['every'] days before the event, newest first."""
    d = date.fromisoformat(e['date'])
    if isinstance(e['forecast'], str):
        rows = [{'date': (d - timedelta(days=e['every'] * k)).isoformat(), 'actual': e['forecast'],
                 'forecast': e['forecast'], 'previous': e['forecast'], 'surprise_class': 'inline'} for k in range(1, 9)]
    else:
        rnd = random.Random(e['id'])
        values = [e['previous']]
        for _ in range(9):
            values.append(round(values[-1] - rnd.uniform(-0.08, 0.08) * (abs(values[-1]) or 1), 2))
        rows = []
        for k in range(1, 9):
            actual, previous = values[k - 1], values[k]
            forecast = round(previous + (actual - previous) * rnd.uniform(0.2, 1.6), 2)
            rows.append({'date': (d - timedelta(days=e['every'] * k)).isoformat(), 'actual': actual,
                         'forecast': forecast, 'previous': previous,
                         'surprise_class': 'beat' if actual > forecast else 'miss' if actual < forecast else 'inline'})
    for row in rows:
        row['reactions'] = reactions(day_ms(date.fromisoformat(row['date']), e['time']))
    return rows


def averages(rows):
    keys = REACTIONS.keys()
    return {k: r2(sum(r['reactions'][k] for r in rows) / len(rows)) for k in keys} if rows else {}


def calendar_events():
    with open(CALENDAR, encoding='utf-8') as f:
        raw = json.load(f)['events']
    today = now_ist().date()
    out = []
    for e in raw:
        ev = {k: v for k, v in e.items() if k not in ('day', 'time', 'every')}
        ev.update(date=(today + timedelta(days=e['day'])).isoformat(), time_ist=e['time'], time=e['time'], every=e['every'])
        out.append(ev)
    return out


def public(e, detail=False):
    rows = history(e)
    out = {k: v for k, v in e.items() if k not in ('time', 'every')}
    beat = [r for r in rows if r['surprise_class'] == 'beat']
    miss = [r for r in rows if r['surprise_class'] == 'miss']
    out['observed'] = {'n': len(rows), 'beat': dict(averages(beat), n=len(beat)), 'miss': dict(averages(miss), n=len(miss))}
    if detail:
        out['history'] = rows
        t = day_ms(date.fromisoformat(e['date']), e['time'])
        before = [r for r in rows if move('NIFTY', day_ms(date.fromisoformat(r['date'])) - 5 * DAY_MS, 5 * DAY_MS) > 0]
        out['conditional'] = [{'condition': 'When Nifty had risen over the 5 days before', 'n': len(before),
                               'avg_reactions': averages(before)}] if before else []
        if 'actual' in e and t <= time.time() * 1000:
            out['reaction_today'] = {k: reactions(t, mins * 60_000) for k, mins in (('m5', 5), ('m15', 15), ('m60', 60))}
        out.update(meta())
    return out


def events(body, query):
    try:
        start = date.fromisoformat(query.get('date') or now_ist().date().isoformat())
        days = int(query.get('days', 1))
    except ValueError:
        raise error(400, 'date must be YYYY-MM-DD and days a number')
    end = start + timedelta(days=days)
    return dict(meta(), events=[public(e) for e in calendar_events()
                                if start <= date.fromisoformat(e['date']) < end])


def event(body, query, eid):
    eid = unquote_plus(eid)
    e = next((x for x in calendar_events() if x['id'] == eid), None)
    if e is None:
        raise error(404, f'No event {eid}')
    return public(e, detail=True)


JOBS = {}
_ids = itertools.count(1)
_lock = threading.Lock()


def ask(body, query):
    question = str((body or {}).get('question') or '').strip()
    if not question:
        raise error(400, 'Question is empty')
    with _lock:
        jid = f'job-{next(_ids)}'
        JOBS[jid] = {'question': question, 'symbols': (body or {}).get('symbols') or [], 'polls': 0}
    return {'id': jid, 'status': 'queued'}


def job(body, query, jid):
    jid = unquote_plus(jid)
    with _lock:
        j = JOBS.get(jid)
        if j is None:
            raise error(404, f'No job {jid}')
        j['polls'] += 1
        polls = j['polls']
    if polls < 3:
        return {'id': jid, 'status': 'queued' if polls == 1 else 'running'}
    return {'id': jid, 'status': 'done', 'result': compose(j['question'], j['symbols'])}


def mentioned(question, wanted):
    """The assets the question names by symbol, alias or a word of their name; else all of them."""
    words = set(re.findall(r'[a-z0-9&]+', question.lower()))
    syms = prices.symbols()
    hits = [s for s in syms if s['symbol'] in wanted or
            words & {a.lower() for a in aliases(s)} | (words & {w.lower() for w in s['name'].split() if len(w) > 2})]
    return hits or syms


def compose(question, wanted):
    """The stand-in analyst: the named assets' moves, RSI, averages and levels, in sentences."""
    syms = mentioned(question, wanted)
    if len(syms) > 2:
        ov = overview(None, {})
        regime = ov['regime']
        return {'answer': f"No single asset named, so here is the market: {ov['headline']}.",
                'evidence': regime['evidence'], 'studies': ov['studies'],
                'chart_series': [r2(c[4]) for c in prices.candles('NIFTY', '1d', 30)]}
    sentences, evidence = [], []
    for s in syms:
        a = asset(s)
        closes = [c[4] for c in prices.candles(s['symbol'], '1d', 60)]
        e20 = ema(closes, 20)[-1]
        direction = 'down' if a['change_5d'] < 0 else 'up'
        sentences.append(
            f"{a['name']} is at {a['last']:,.2f}, {direction} {abs(a['change_5d']):.2f}% over 5 days and "
            f"{a['change_1m']:+.2f}% over a month. RSI 14 is {a['rsi14']:.0f} and the trend is {a['trend']}; "
            f"the price is {'below' if a['last'] < e20 else 'above'} its 20-day average ({e20:,.2f}).")
        evidence += [f"{a['name']} 5-day change {a['change_5d']:+.2f}%", f"{a['name']} RSI 14: {a['rsi14']:.0f}"]
        if a['support']:
            evidence.append(f"{a['name']} support {a['support'][0]:,.2f}")
        if a['resistance']:
            evidence.append(f"{a['name']} resistance {a['resistance'][0]:,.2f}")
    first = syms[0]
    falling = asset(first)['change_5d'] < 0
    return {'answer': ' '.join(sentences) + ' These are figures and past patterns, not advice.',
            'evidence': evidence, 'studies': [study(first, falling)],
            'chart_series': [r2(c[4]) for c in prices.candles(first['symbol'], '1d', 30)]}


ROUTES = {
    ('GET', BASE + '/overview'): overview,
    ('GET', BASE + '/month'): month,
    ('GET', BASE + '/symbols'): symbols,
    ('GET', BASE + '/chart'): chart,
    ('GET', BASE + '/events'): events,
    ('GET', BASE + '/events/([^/]+)'): event,
    ('POST', '/actions/markets/analyst/ask'): ask,
    ('GET', '/actions/markets/analyst/jobs/([^/]+)'): job,
}
