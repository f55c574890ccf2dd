"""Backtest route of the stand-in server (stubs/server.py registers it through install()).

  POST /actions/markets/backtest     runs one or more strategies on the price series of prices.py

The body is what the backtest tab sends: {common: {market, symbol | symbols, interval, from, to,
feePct, slippagePct, side?, stopLossPct?}, strategies: [...]}, each strategy either in condition
groups ({name, entry: {conditions: [{type: "ind_cross", a, b, dir} | {type: "ind", ind, params,
line, op, value}]}, exit}) or, with raw: true, in the rule language of the builders ({name, side,
entry, exit?, shortEntry?, shortExit?, stopLossPct?, takeProfitPct?}, conditions cmp/cross/and/
or/not over price, value, ind, pta, math and feed operands). A signal is read at a candle's close
and acted on at the next candle's open. The answer has per run the metrics and their reading, the
equity and buy-and-hold curves, the trades, the year, month, worst-stretch and regime tables, and
across runs the comparison (leader, correlations, the equal-weight blend) and the glossary.
"""
import math
import time
from datetime import datetime, timezone

import prices

HttpError = Exception  # set by install() to the server's class
MAX_BARS = 3000

GLOSSARY = {
    'returnX': {'what': 'What 1 became by the end.', 'small': 'Under 1: it lost money.',
                'inBetween': 'A little over 1: slow growth.', 'big': 'Well over holding: the rules added value.'},
    'cagrPct': {'what': 'The growth per year, compounded.', 'small': 'Under 0: shrinking.',
                'inBetween': '0 to 20%: steady.', 'big': 'Over 20%: fast (check the risk).'},
    'maxDrawdownPct': {'what': 'The biggest fall from a high to the next low.', 'small': 'Under 20%: a smooth ride.',
                       'inBetween': '20 to 50%: hard to sit through.', 'big': 'Over 50%: most people quit here.'},
    'sharpe': {'what': 'Return for each unit of swing.', 'small': 'Under 0.5: little reward for the risk.',
               'inBetween': '0.5 to 1.5: acceptable.', 'big': 'Over 1.5: steady gains.'},
    'winRatePct': {'what': 'The share of trades that made money.', 'small': 'Under 40%: needs big winners.',
                   'inBetween': '40 to 60%: typical.', 'big': 'Over 60%: wins often.'},
    'trades': {'what': 'How many round trips it made.', 'small': 'A handful: the result may be luck.',
               'inBetween': 'Dozens: a fair sample.', 'big': 'Hundreds: costs matter a lot.'},
}


# ---- indicators over candle rows [t, o, h, l, c, v] ----

def sma(v, n):
    out, s = [], 0.0
    for i, x in enumerate(v):
        s += x
        if i >= n:
            s -= v[i - n]
        out.append(s / n if i + 1 >= n else None)
    return out


def ema(v, n):
    out, e = [], None
    for i, x in enumerate(v):
        if x is None:
            out.append(e)
            continue
        e = x if e is None else e + (x - e) * 2 / (n + 1)
        out.append(e if i + 1 >= n else None)
    return out


def rsi(v, n):
    out, up, down = [None], 0.0, 0.0
    for i in range(1, len(v)):
        d = v[i] - v[i - 1]
        up, down = (up * (n - 1) + max(d, 0)) / n, (down * (n - 1) + max(-d, 0)) / n
        out.append(None if i < n else (100.0 if down == 0 else 100 - 100 / (1 + up / down)))
    return out


def stdev(v, n):
    m = sma(v, n)
    return [None if m[i] is None else math.sqrt(sum((x - m[i]) ** 2 for x in v[i + 1 - n:i + 1]) / n) for i in range(len(v))]


def field(rows, name):
    o, h, l, c, vol = ([r[k] for r in rows] for k in (1, 2, 3, 4, 5))
    return {'open': o, 'high': h, 'low': l, 'close': c, 'volume': vol,
            'hl2': [(a + b) / 2 for a, b in zip(h, l)], 'hlc3': [(a + b + d) / 3 for a, b, d in zip(h, l, c)],
            'ohlc4': [(a + b + d + e) / 4 for a, b, d, e in zip(o, h, l, c)]}.get(name)


def num(x, default):
    try:
        return float(x)
    except (TypeError, ValueError):
        return default


def indicator(spec, rows, src):
    name = spec['ind']
    p = dict(spec.get('params') or {})
    p.update({k: v for k, v in spec.items() if k not in ('ind', 'params', 'line', 'of')})
    n = int(num(p.get('length'), 14))
    line = int(num(spec.get('line'), 0))
    if name in ('ema', 'sma', 'wma', 'hma', 'dema', 'tema', 'kama', 'linreg'):
        return (sma if name == 'sma' else ema)(src, n)
    if name == 'rsi':
        return rsi(src, n)
    if name in ('macd', 'ppo'):
        fast, slow = ema(src, int(num(p.get('fast'), 12))), ema(src, int(num(p.get('slow'), 26)))
        m = [None if a is None or b is None else a - b for a, b in zip(fast, slow)]
        first = next((i for i, x in enumerate(m) if x is not None), len(m))
        sig = [None] * first + ema(m[first:], int(num(p.get('signal'), 9)))
        return [m, [None if a is None or b is None else a - b for a, b in zip(m, sig)], sig][min(line, 2)]
    if name in ('bbands', 'keltner', 'donchian'):
        mid, sd, k = sma(src, n), stdev(src, n), num(p.get('mult'), 2)
        lower = [None if a is None else a - k * b for a, b in zip(mid, sd)]
        upper = [None if a is None else a + k * b for a, b in zip(mid, sd)]
        return [lower, mid, upper][min(line, 2)]
    if name == 'stdev':
        return stdev(src, n)
    if name in ('roc', 'mom'):
        return [None if i < n else (src[i] / src[i - n] - 1) * 100 if name == 'roc' else src[i] - src[i - n] for i in range(len(src))]
    if name in ('highest', 'lowest'):
        f = max if name == 'highest' else min
        col = field(rows, 'high' if name == 'highest' else 'low')
        return [None if i + 1 < n else f(col[i + 1 - n:i + 1]) for i in range(len(col))]
    if name in ('atr', 'natr'):
        tr = [rows[0][2] - rows[0][3]] + [max(r[2] - r[3], abs(r[2] - q[4]), abs(r[3] - q[4])) for q, r in zip(rows, rows[1:])]
        a = ema(tr, n)
        return a if name == 'atr' else [None if x is None else x / r[4] * 100 for x, r in zip(a, rows)]
    raise ValueError(f'Unknown indicator {name}')


def series(op, rows):
    """The values of an operand, one per candle."""
    if 'value' in op:
        return [num(op['value'], 0.0)] * len(rows)
    if 'price' in op:
        return field(rows, op['price']) or field(rows, 'close')
    if 'feed' in op:
        return [None] * len(rows)
    if 'pta' in op:
        return indicator({'ind': op['pta'], **(op.get('params') or {}), 'line': op.get('line', 0)}, rows, field(rows, 'close'))
    if 'math' in op:
        a = series(op['a'], rows)
        b = series(op['b'], rows) if 'b' in op else None
        f = {'add': lambda x, y: x + y, 'sub': lambda x, y: x - y, 'mul': lambda x, y: x * y,
             'div': lambda x, y: x / y if y else None, 'min': min, 'max': max}.get(op['math'])
        if f:
            return [None if x is None or y is None else f(x, y) for x, y in zip(a, b)]
        n = int(num(op.get('n'), 1))
        g = {'abs': lambda i: abs(a[i]), 'neg': lambda i: -a[i], 'log': lambda i: math.log(a[i]) if a[i] > 0 else None,
             'shift': lambda i: a[i - n] if i >= n else None,
             'pct': lambda i: (a[i] / a[i - n] - 1) * 100 if i >= n and a[i - n] else None}[op['math']]
        return [None if a[i] is None else g(i) for i in range(len(a))]
    if 'ind' in op:
        src = series(op['of'], rows) if 'of' in op else field(rows, 'close')
        return indicator(op, rows, src)
    raise ValueError('An operand reads nothing')


def condition(c, rows):
    """True/False per candle."""
    kind = c.get('type')
    if kind in ('and', 'or', 'not'):
        parts = [condition(x, rows) for x in c.get('conds') or []]
        if kind == 'not':
            return [not x for x in parts[0]]
        f = all if kind == 'and' else any
        return [f(p[i] for p in parts) for i in range(len(rows))]
    a, b = series(c['a'], rows), series(c['b'], rows)
    if kind == 'cross':
        up = c.get('dir', 'above') == 'above'
        return [i > 0 and None not in (a[i], b[i], a[i - 1], b[i - 1]) and
                ((a[i - 1] <= b[i - 1] and a[i] > b[i]) if up else (a[i - 1] >= b[i - 1] and a[i] < b[i])) for i in range(len(rows))]
    op = c.get('op', '>')
    f = {'>': lambda x, y: x > y, '<': lambda x, y: x < y, '>=': lambda x, y: x >= y, '<=': lambda x, y: x <= y}[op]
    return [x is not None and y is not None and f(x, y) for x, y in zip(a, b)]


def legacy(group):
    """{conditions: [ind_cross | ind]} in the rule language."""
    def operand(o):
        return {'ind': o['ind'], **(o.get('params') or {}), 'line': o.get('line', 0)}
    conds = []
    for c in (group or {}).get('conditions') or []:
        if c.get('type') == 'ind_cross':
            conds.append({'type': 'cross', 'a': operand(c['a']), 'b': operand(c['b']), 'dir': c.get('dir', 'above')})
        else:
            conds.append({'type': 'cmp', 'a': operand(c), 'op': c.get('op', '>'), 'b': {'value': c.get('value', 0)}})
    return conds[0] if len(conds) == 1 else {'type': 'and', 'conds': conds}


def simulate(strat, rows, fee, side):
    """Trades and the equity per candle: long on entry (or short for side short), out on exit,
    stop loss or take profit; with side both an exit flips to short and an entry back to long."""
    n = len(rows)
    entry = condition(strat['entry'], rows)
    exit_ = condition(strat['exit'], rows) if strat.get('exit') else [False] * n
    s_entry = condition(strat['shortEntry'], rows) if strat.get('shortEntry') else None
    s_exit = condition(strat['shortExit'], rows) if strat.get('shortExit') else [False] * n
    stop, target = num(strat.get('stopLossPct'), 0), num(strat.get('takeProfitPct'), 0)
    cash, pos, at, t0, trades, equity = 1.0, 0, 0.0, 0, [], []
    for i in range(n):
        t, o, h, l, c = rows[i][:5]
        if i > 0 and pos:
            # Stops and targets inside the candle, at their level.
            move = lambda p: (p / at - 1) * pos
            hit = None
            if stop > 0 and move(l if pos > 0 else h) <= -stop / 100:
                hit = at * (1 - stop / 100 * pos)
            elif target > 0 and move(h if pos > 0 else l) >= target / 100:
                hit = at * (1 + target / 100 * pos)
            if hit is not None:
                r = (hit / at - 1) * pos - fee
                cash *= 1 + r
                trades.append([t0, t, round(r * 100, 4)])
                pos = 0
        if i > 0:
            want = pos
            prev = i - 1
            if side == 'short':
                want = -1 if entry[prev] and pos == 0 else (0 if exit_[prev] and pos < 0 else pos)
            elif side == 'both' and s_entry is None:
                want = 1 if entry[prev] else (-1 if exit_[prev] else pos)
            else:
                if pos > 0 and exit_[prev]:
                    want = 0
                elif pos < 0 and s_exit[prev]:
                    want = 0
                if want == 0 and entry[prev]:
                    want = 1
                elif want == 0 and s_entry is not None and s_entry[prev]:
                    want = -1
            if want != pos:
                if pos:
                    r = (o / at - 1) * pos - fee
                    cash *= 1 + r
                    trades.append([t0, t, round(r * 100, 4)])
                if want:
                    cash *= 1 - fee
                    at, t0 = o, t
                pos = want
        equity.append(cash * (1 + (c / at - 1) * pos) if pos else cash)
    return trades, equity


def years_between(t0, t1):
    return max((t1 - t0) / (365.25 * 86_400_000), 1e-9)


def metrics(times, equity, hold, trades, step):
    rets = [b / a - 1 for a, b in zip(equity, equity[1:]) if a]
    per_year = 365.25 * 86_400_000 / step
    mean = sum(rets) / len(rets) if rets else 0.0
    sd = math.sqrt(sum((r - mean) ** 2 for r in rets) / len(rets)) if rets else 0.0
    down = math.sqrt(sum(min(r, 0) ** 2 for r in rets) / len(rets)) if rets else 0.0
    peak, dd, dd_days, start = 0.0, 0.0, 0.0, times[0]
    for t, v in zip(times, equity):
        if v >= peak:
            peak, start = v, t
        dd = max(dd, (peak - v) / peak * 100 if peak else 0)
        dd_days = max(dd_days, (t - start) / 86_400_000)
    yrs = years_between(times[0], times[-1])
    ret_x, hold_x = equity[-1] / equity[0], hold[-1] / hold[0]
    cagr = (ret_x ** (1 / yrs) - 1) * 100
    hold_cagr = (hold_x ** (1 / yrs) - 1) * 100
    wins = [x[2] for x in trades if x[2] > 0]
    losses = [x[2] for x in trades if x[2] <= 0]
    hrets = [b / a - 1 for a, b in zip(hold, hold[1:]) if a]
    hm = sum(hrets) / len(hrets) if hrets else 0.0
    hv = sum((r - hm) ** 2 for r in hrets) / len(hrets) if hrets else 0.0
    cov = sum((a - mean) * (b - hm) for a, b in zip(rets, hrets)) / len(rets) if rets else 0.0
    in_market = sum(1 for a, b in zip(equity, equity[1:]) if a != b)
    gains, pains = sum(r for r in rets if r > 0), -sum(r for r in rets if r < 0)
    out = {
        'returnX': ret_x, 'cagrPct': cagr, 'buyHoldX': hold_x, 'buyHoldCagrPct': hold_cagr, 'alphaPct': cagr - hold_cagr,
        'maxDrawdownPct': dd, 'maxDrawdownDays': dd_days, 'volPct': sd * math.sqrt(per_year) * 100,
        'var95Pct': (sorted(rets)[int(len(rets) * 0.05)] * -100) if rets else 0.0, 'beta': cov / hv if hv else 0.0,
        'sharpe': mean / sd * math.sqrt(per_year) if sd else 0.0, 'sortino': mean / down * math.sqrt(per_year) if down else 0.0,
        'calmar': cagr / dd if dd else 0.0, 'omega': gains / pains if pains else 0.0, 'trades': len(trades),
        'winRatePct': len(wins) * 100 / len(trades) if trades else 0.0,
        'profitFactor': sum(wins) / -sum(losses) if losses and sum(losses) else 0.0,
        'payoffRatio': (sum(wins) / len(wins)) / (-sum(losses) / len(losses)) if wins and losses and sum(losses) else 0.0,
        'expectancyPct': sum(x[2] for x in trades) / len(trades) if trades else 0.0,
        'exposurePct': in_market * 100 / max(1, len(equity) - 1), 'years': yrs,
    }
    return {k: round(v, 4) for k, v in out.items()}


def reading(m):
    def band(v, lo, hi, bigger_better=True):
        return ('poor' if v < lo else 'ok' if v < hi else 'good') if bigger_better else ('good' if v < lo else 'ok' if v < hi else 'poor')
    read = {'returnX': band(m['returnX'], 1, m['buyHoldX']), 'cagrPct': band(m['cagrPct'], 0, 20),
            'maxDrawdownPct': band(m['maxDrawdownPct'], 20, 50, False), 'sharpe': band(m['sharpe'], 0.5, 1.5),
            'winRatePct': band(m['winRatePct'], 40, 60)}
    return {k: {'verdict': v, 'meaning': f"{'Good' if v == 'good' else 'So-so' if v == 'ok' else 'Weak'} for this window."} for k, v in read.items()}


def day(t):
    return datetime.fromtimestamp(t / 1000, timezone.utc)


def tables(times, equity, hold):
    def by(key):
        groups = {}
        for t, e, h in zip(times, equity, hold):
            g = groups.setdefault(key(day(t)), [e, e, h, h])
            g[1], g[3] = e, h
        return groups
    yearly = [{'year': str(y), 'returnPct': round((g[1] / g[0] - 1) * 100, 2), 'holdPct': round((g[3] / g[2] - 1) * 100, 2)}
              for y, g in sorted(by(lambda d: d.year).items())]
    monthly = [{'month': f'{y}{m:02d}', 'returnPct': round((g[1] / g[0] - 1) * 100, 2)}
               for (y, m), g in sorted(by(lambda d: (d.year, d.month)).items())]
    # The three deepest falls from a high, with when they started, bottomed and recovered.
    stretches, peak_i, low_i = [], 0, 0

    def stretch(rec):
        return {'depthPct': round((1 - equity[low_i] / equity[peak_i]) * 100, 2),
                'from': day(times[peak_i]).date().isoformat(), 'low': day(times[low_i]).date().isoformat(),
                'recovered': day(times[rec]).date().isoformat() if rec is not None else None,
                'days': round((times[rec if rec is not None else -1] - times[peak_i]) / 86_400_000, 1)}
    for i in range(1, len(equity)):
        if equity[i] >= equity[peak_i]:
            if low_i > peak_i:
                stretches.append(stretch(i))
            peak_i = low_i = i
        elif equity[i] < equity[low_i] or low_i == peak_i:
            low_i = i
    if low_i > peak_i:
        stretches.append(stretch(None))
    stretches = sorted(stretches, key=lambda s: -s['depthPct'])[:3]
    # Bull, bear or sideways by how holding moved over the last 90 days.
    step = (times[1] - times[0]) if len(times) > 1 else 86_400_000
    back = max(1, int(90 * 86_400_000 / step))
    reg = {}
    for i in range(1, len(times)):
        j = max(0, i - back)
        move = hold[i] / hold[j] - 1
        r = 'bull' if move >= 0.2 else 'bear' if move <= -0.2 else 'sideways'
        g = reg.setdefault(r, [0, 0.0, 0.0])
        g[0] += 1
        g[1] += math.log(equity[i] / equity[i - 1]) if equity[i - 1] > 0 and equity[i] > 0 else 0
        g[2] += math.log(hold[i] / hold[i - 1])
    per_year = 365.25 * 86_400_000 / step
    regimes = [{'regime': r, 'timePct': round(g[0] * 100 / max(1, len(times) - 1), 1),
                'strategyPctYear': round((math.exp(g[1] / g[0] * per_year) - 1) * 100, 1),
                'holdPctYear': round((math.exp(g[2] / g[0] * per_year) - 1) * 100, 1)} for r, g in sorted(reg.items())]
    return yearly, monthly, stretches, regimes


def correlation(a, b):
    ra = [y / x - 1 for x, y in zip(a, a[1:]) if x]
    rb = [y / x - 1 for x, y in zip(b, b[1:]) if x]
    n = min(len(ra), len(rb))
    if n < 2:
        return 0.0
    ma, mb = sum(ra[:n]) / n, sum(rb[:n]) / n
    cov = sum((x - ma) * (y - mb) for x, y in zip(ra, rb))
    va, vb = sum((x - ma) ** 2 for x in ra[:n]), sum((y - mb) ** 2 for y in rb[:n])
    return cov / math.sqrt(va * vb) if va and vb else 0.0


def run(body, query):
    body = body or {}
    common = body.get('common') or {}
    symbol = common.get('symbol') or (common.get('symbols') or ['BTCUSDT'])[0]
    interval = common.get('interval', '1d')
    step = prices.STEP_MS.get(interval, 86_400_000)
    now = int(time.time() * 1000)
    try:
        start = int(datetime.fromisoformat(str(common.get('from', '2018-01-01'))).replace(tzinfo=timezone.utc).timestamp() * 1000)
    except ValueError:
        return {'error': f"The start date {common.get('from')} is not a date (YYYY-MM-DD)."}
    bars = max(30, min(MAX_BARS, (now - start) // step + 1))
    rows = prices.candles(symbol, interval, bars, now)
    if not rows:
        return {'error': f'No prices for {symbol}'}
    fee = (num(common.get('feePct'), 0.1) + num(common.get('slippagePct'), 0)) / 100
    times = [r[0] for r in rows]
    closes = [r[4] for r in rows]
    hold = [c / closes[0] for c in closes]
    runs = []
    for strat in body.get('strategies') or []:
        name = strat.get('name', 'strategy')
        try:
            if not body.get('raw'):
                strat = dict(strat, entry=legacy(strat.get('entry')), exit=legacy(strat.get('exit')) if strat.get('exit') else None,
                             side=common.get('side', 'long'), stopLossPct=common.get('stopLossPct'))
            trades, equity = simulate(strat, rows, fee, strat.get('side', 'long'))
        except (ValueError, KeyError, TypeError) as e:
            runs.append({'name': name, 'errors': [{'error': str(e).strip("'") or 'The strategy does not read.'}]})
            continue
        m = metrics(times, equity, hold, trades, step)
        yearly, monthly, stretches, regimes = tables(times, equity, hold)
        runs.append({'name': name, 'metrics': m, 'read': reading(m),
                     'equity': [[t, round(v, 6)] for t, v in zip(times, equity)],
                     'buyHoldEquity': [[t, round(v, 6)] for t, v in zip(times, hold)],
                     'tradeList': trades, 'yearly': yearly, 'monthly': monthly,
                     'worstStretches': stretches, 'regimes': regimes})
    done = [r for r in runs if 'metrics' in r]
    out = {'runs': runs, 'glossary': GLOSSARY}
    if len(done) > 1:
        curves = {r['name']: [v for _, v in r['equity']] for r in done}
        pairs = [(a, b) for i, a in enumerate(curves) for b in list(curves)[i + 1:]]
        corr = [{'a': a, 'b': b, 'correlation': round(correlation(curves[a], curves[b]), 3),
                 'meaning': 'They move together.' if correlation(curves[a], curves[b]) > 0.6 else 'They cover for each other.'}
                for a, b in pairs]
        blend = [sum(c[i] for c in curves.values()) / len(curves) for i in range(len(times))]
        bm = metrics(times, blend, hold, [], step)
        best = lambda k, low=False: (min if low else max)(done, key=lambda r: r['metrics'][k])['name']
        out['comparison'] = {'leader': best('returnX'), 'correlations': corr,
                             'blendEqualWeight': {'metrics': {k: bm[k] for k in ('returnX', 'maxDrawdownPct', 'sharpe')}},
                             'metrics': {k: {'winner': best(k, k in ('maxDrawdownPct', 'maxDrawdownDays', 'volPct'))}
                                         for k in ('returnX', 'cagrPct', 'maxDrawdownPct', 'sharpe', 'winRatePct')}}
    return out


ROUTES = {
    ('POST', '/actions/markets/backtest'): run,
}


def install(routes, sockets, http_error):
    """Adds the route above to the server's table; http_error is its HttpError."""
    global HttpError
    HttpError = http_error
    routes.update(ROUTES)
