"""Markets routes of the stand-in server (stubs/server.py registers them through install()).

Every answer is computed from the price series of prices.py (stubs/data/prices.json) and from
stubs/data/calendar.json, funding.json and paper.json:

  GET  /actions/markets/quotes?items=MKT:SYM,...      quotes with change and sparkline
  GET  /actions/markets/board                         the perpetual futures board
  GET  /actions/markets/calendar                      economic calendar
  GET  /actions/markets/candles?market&symbol&interval&limit
  GET  /actions/markets/indicators                    catalogue; POST .../indicators/compute
  GET  /actions/markets/funding?top=N|symbol=S        funding rows; .../funding/history?symbol&days
  GET  /actions/markets/binance/{spot|perp}/{klines|aggTrades|depth|premiumIndex|openInterest}
  WS   /actions/markets/binance/{spot|perp}/ws?streams=a/b/...   the relay's combined streams
  GET  /actions/paper/strategies, GET|DELETE .../{id}, POST .../{id}/{start|stop|reset|go-live|
       go-live/confirm|kill}, GET .../{id}/chart?symbol&interval&from&to

The paper strategies (their status, live state, trades and equity) live in memory, as the app
changes them. Test controls (they need the bearer token like /actions/):
  POST /_stub/reset          the paper strategies back to paper.json
  POST /_stub/paper          creates a strategy {"name", "symbol", "interval", "capital", "days"}
  GET  /_stub/otp/{id}       the one-time code a go-live sent (the server would text it)
"""
import base64
import hashlib
import json
import math
import os
import random
import select
import threading
import time
from datetime import datetime, timezone
from urllib.parse import unquote_plus

import prices

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
HttpError = Exception  # set by install() to the server's class
LOCK = threading.Lock()
STRATEGIES = {}
# The relay serves the Binance intervals that prices.py has no step for.
for _iv, _ms in {'1s': 1000, '3m': 180_000, '30m': 1_800_000, '2h': 7_200_000, '6h': 21_600_000,
                 '8h': 28_800_000, '12h': 43_200_000, '3d': 259_200_000}.items():
    prices.STEP_MS.setdefault(_iv, _ms)


def load(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f)


def now_ms():
    return int(time.time() * 1000)


def sym_of(symbol):
    """A symbol as the app writes it (^NSEI, RELIANCE.NS, bitcoin) to a prices.py entry."""
    s = symbol.removesuffix('.NS').lstrip('^')
    return prices.find(s) or next((x for x in prices.symbols() if x['name'].lower() == s.lower()), None)


def need(symbol):
    sym = sym_of(symbol or '')
    if sym is None:
        raise HttpError(400, f'Unknown symbol {symbol}')
    return sym


def last_price(sym, t=None):
    """The walk's price now, with a small fast wave so that live frames move."""
    t = t or now_ms()
    return prices.close_at(sym, t) * (1 + 0.0005 * math.sin(t / 7000))


def perp(symbol):
    return load('funding.json')['perps'].get(symbol, {'funding': 0.01, 'basis': 0.0, 'openInterest': 1000})


# ---- app API: quotes, board, calendar, candles ----

def quotes(body, query):
    out = {}
    for item in filter(None, query.get('items', '').split(',')):
        sym = sym_of(item.partition(':')[2])
        if sym:
            day = prices.candles(sym['symbol'], '1d', 2)
            last = last_price(sym)
            out[item] = {'last': round(last, 6), 'changePct': round((last / day[0][4] - 1) * 100, 3),
                         'spark': [c[4] for c in prices.candles(sym['symbol'], '1h', 24)]}
    return {'quotes': out}


def board(body, query):
    rows = []
    for sym in prices.symbols():
        if sym['market'] == 'Binance':
            f, day = perp(sym['symbol']), prices.candles(sym['symbol'], '1d', 2)
            last = last_price(sym)
            rows.append({'symbol': sym['symbol'], 'price': round(last, 6),
                         'change24': round((last / day[0][4] - 1) * 100, 3),
                         'quoteVol': round(sum(c[5] for c in prices.candles(sym['symbol'], '1h', 24)) * last, 2),
                         'fundingPct': f['funding'], 'basisPct': f['basis']})
    return {'board': rows}


def calendar(body, query):
    today = datetime.now(timezone.utc).replace(hour=0, minute=0, second=0, microsecond=0)
    out = []
    for e in load('calendar.json')['events']:
        hh, mm = map(int, e['time'].split(':'))
        t = int(today.timestamp() * 1000) + e['day'] * 86_400_000 + (hh * 60 + mm) * 60_000
        out.append(dict({k: v for k, v in e.items() if k not in ('day', 'time')}, time=t))
    return {'events': out}


RANGES = {'1D': ('5m', 288), '7D': ('1h', 168), '30D': ('4h', 180), '180D': ('1d', 180)}


def candles(body, query):
    sym = sym_of(query.get('symbol', ''))
    if sym is None:
        raise HttpError(404, f"No data for {query.get('symbol')}")
    interval, n = RANGES.get(query.get('interval'), (query.get('interval', '1d'), None))
    n = n or max(1, min(int(query.get('limit', 300)), 5000))
    rows = prices.candles(sym['symbol'], interval, n)
    prev = prices.candles(sym['symbol'], '1d', 2)[0][4]
    return {'candles': rows, 'last': rows[-1][4], 'prevClose': prev,
            'note': f"{sym['name']}: stand-in prices from the local server."}


# ---- indicators ----

CATALOG = [
    {'name': 'sma', 'title': 'Simple moving average', 'category': 'trend', 'description': 'Mean of the last closes.',
     'params': [{'name': 'length', 'default': 20}]},
    {'name': 'ema', 'title': 'Exponential moving average', 'category': 'trend', 'description': 'Weighted mean, recent closes count more.',
     'params': [{'name': 'length', 'default': 21}]},
    {'name': 'rsi', 'title': 'Relative strength index', 'category': 'momentum', 'description': 'Wilder RSI of the closes.',
     'params': [{'name': 'length', 'default': 14}]},
    {'name': 'macd', 'title': 'MACD', 'category': 'momentum', 'description': 'Fast EMA less slow EMA, its signal and histogram.',
     'params': [{'name': 'fast', 'default': 12}, {'name': 'slow', 'default': 26}, {'name': 'signal', 'default': 9}]},
]


def sma(v, n):
    return [None if i + 1 < n else sum(v[i + 1 - n:i + 1]) / n for i in range(len(v))]


def ema(v, n):
    out, e = [], None
    for i, x in enumerate(v):
        if x is None or i + 1 < n:
            out.append(None)
            continue
        e = sum(v[i + 1 - n:i + 1]) / n if e is None else e + (x - e) * 2 / (n + 1)
        out.append(e)
    return out


def rsi(v, n):
    out, up, down = [None], None, None
    for i in range(1, len(v)):
        g, l = max(v[i] - v[i - 1], 0), max(v[i - 1] - v[i], 0)
        if i < n:
            out.append(None)
            continue
        if up is None:
            d = [v[j] - v[j - 1] for j in range(1, n + 1)]
            up, down = sum(max(x, 0) for x in d) / n, sum(max(-x, 0) for x in d) / n
        else:
            up, down = (up * (n - 1) + g) / n, (down * (n - 1) + l) / n
        out.append(100.0 if down == 0 else 100 - 100 / (1 + up / down))
    return out


def indicators(body, query):
    return {'indicators': CATALOG}


def compute(body, query):
    name, p = body.get('indicator'), body.get('params') or {}
    closes = [float(c[4]) for c in body.get('candles') or []]
    spec = next((s for s in CATALOG if s['name'] == name), None)
    if spec is None:
        return {'error': f'Unknown indicator {name}'}
    arg = {q['name']: int(p.get(q['name'], q['default'])) for q in spec['params']}
    if len(closes) < max(arg.values()) + 1:
        return {'error': 'Not enough candles'}
    r = lambda xs: [None if x is None else round(x, 6) for x in xs]
    if name in ('sma', 'ema'):
        f = sma if name == 'sma' else ema
        return {'overlay': True, 'series': [{'name': f"{name.upper()} {arg['length']}", 'values': r(f(closes, arg['length']))}]}
    if name == 'rsi':
        return {'overlay': False, 'series': [{'name': 'RSI', 'values': r(rsi(closes, arg['length']))}],
                'levels': [30, 70], 'lo': 0, 'hi': 100}
    fast, slow = ema(closes, arg['fast']), ema(closes, arg['slow'])
    line = [None if a is None or b is None else a - b for a, b in zip(fast, slow)]
    first = next(i for i, x in enumerate(line) if x is not None)
    sig = [None] * first + ema(line[first:], arg['signal'])
    hist = [None if a is None or b is None else a - b for a, b in zip(line, sig)]
    return {'overlay': False, 'levels': [0], 'series': [{'name': 'MACD', 'values': r(line)},
            {'name': 'Signal', 'values': r(sig)}, {'name': 'Histogram', 'values': r(hist)}]}


# ---- funding (the routes the default plot dashboards read) ----

def funding(body, query):
    rows = []
    for s, f in load('funding.json')['perps'].items():
        if query.get('symbol') in (None, s):
            mins = 480 - (now_ms() // 60_000) % 480
            rows.append({'symbol': s, 'lastFundingRatePct': f['funding'], 'modelNowPct': round(f['funding'] * 1.1, 5),
                         'projectedFinalPct': round(f['funding'] * 1.05, 5), 'annualizedPct': round(f['funding'] * 3 * 365, 3),
                         'intervalHours': 8, 'minutesToNext': mins, 'signal': 'longs pay' if f['funding'] > 0 else 'shorts pay'})
    rows.sort(key=lambda x: -abs(x['lastFundingRatePct']))
    return {'rows': rows[:int(query.get('top', len(rows)))]}


def funding_history(body, query):
    f = perp(query.get('symbol', 'BTCUSDT'))['funding']
    end = now_ms() // 28_800_000 * 28_800_000
    n = min(int(query.get('days', 30)) * 3, 3000)
    return {'rows': [{'t': end - i * 28_800_000, 'funding': round(f * (1 + 0.5 * math.sin(i / 9)), 5)} for i in range(n - 1, -1, -1)]}


# ---- relay: Binance-shaped REST ----

def relay(body, query, market, route):
    sym = need(query.get('symbol'))
    price = last_price(sym)
    if route == 'klines':
        rows = prices.candles(sym['symbol'], query.get('interval', '1m'), min(int(query.get('limit', 500)), 1000),
                              int(query['endTime']) if 'endTime' in query else None)
        step = prices.STEP_MS.get(query.get('interval', '1m'), 86_400_000)
        return [[t, str(o), str(h), str(l), str(c), str(v), t + step - 1, str(round(v * c, 2)), 100,
                 str(round(v * 0.55, 3)), str(round(v * c * 0.55, 2)), '0'] for t, o, h, l, c, v in rows]
    if route == 'aggTrades':
        return agg_trades(sym, int(query.get('limit', 500)), int(query['fromId']) if 'fromId' in query else None)
    if route == 'depth':
        n = int(query.get('limit', 20))
        return {'lastUpdateId': now_ms(), 'bids': book(price, -1, n), 'asks': book(price, 1, n)}
    if market == 'perp' and route == 'premiumIndex':
        f = perp(sym['symbol'])
        return {'symbol': sym['symbol'], 'markPrice': str(round(price * (1 + f['basis'] / 100), 6)),
                'indexPrice': str(round(price, 6)), 'lastFundingRate': str(f['funding'] / 100),
                'nextFundingTime': (now_ms() // 28_800_000 + 1) * 28_800_000, 'time': now_ms()}
    if market == 'perp' and route == 'openInterest':
        return {'symbol': sym['symbol'], 'openInterest': str(perp(sym['symbol'])['openInterest']), 'time': now_ms()}
    raise HttpError(404, f'The relay has no {market} route {route}')


def book(price, side, n):
    return [[str(round(price * (1 + side * 0.0001 * (i + 1)), 6)), str(round(0.5 + (i * 7 % 5) * 0.3, 3))] for i in range(n)]


def agg_trades(sym, limit, from_id):
    """One trade each 250 ms, its id the time over 250, so ids run on without gaps."""
    newest = now_ms() // 250
    first = max(0, newest - limit + 1) if from_id is None else from_id
    out = []
    for i in range(first, min(first + limit, newest + 1)):
        rnd = random.Random(f"{sym['symbol']}{i}")
        out.append({'a': i, 'p': str(round(last_price(sym, i * 250) * (1 + 0.0002 * (rnd.random() - 0.5)), 6)),
                    'q': str(round(rnd.random() * 0.5, 4)), 'T': i * 250, 'm': rnd.random() < 0.5})
    return out


# ---- relay: the websocket of combined streams ----

def frame_data(name, market, t):
    """The data of one frame of stream [name] (e.g. btcusdt@kline_1m) at time t."""
    s, _, kind = name.partition('@')
    if s.startswith('!'):
        kind = s[1:]
        if kind == 'forceOrder':
            sym = prices.find('BTCUSDT')
            p = last_price(sym, t)
            return {'e': 'forceOrder', 'o': {'s': 'BTCUSDT', 'S': 'SELL' if t // 1000 % 2 else 'BUY', 'q': '0.25',
                                             'p': str(round(p, 2)), 'ap': str(round(p, 2)), 'T': t}}
        return [frame_data(x['symbol'].lower() + '@' + kind, market, t) for x in prices.symbols() if x['market'] == 'Binance']
    sym = need(s)
    p = last_price(sym, t)
    if kind.startswith('kline_'):
        step = prices.STEP_MS.get(kind[6:], 60_000)
        o = last_price(sym, t // step * step)
        return {'e': 'kline', 's': sym['symbol'], 'k': {'t': t // step * step, 'T': t // step * step + step - 1, 'i': kind[6:],
                'o': str(round(o, 6)), 'h': str(round(max(o, p) * 1.0002, 6)), 'l': str(round(min(o, p) * 0.9998, 6)),
                'c': str(round(p, 6)), 'v': str(round((t % step) / 1000, 3)), 'V': str(round((t % step) / 2000, 3)), 'x': False}}
    if kind in ('miniTicker', 'ticker'):
        o = prices.candles(sym['symbol'], '1d', 2)[0][4]
        return {'e': '24hrMiniTicker', 's': sym['symbol'], 'c': str(round(p, 6)), 'o': str(o), 'E': t}
    if kind in ('aggTrade', 'trade'):
        return {'e': kind, 's': sym['symbol'], 'a': t // 250, 't': t // 250, 'p': str(round(p, 6)), 'q': '0.1', 'T': t, 'm': t // 250 % 2 == 0}
    if kind.startswith('depth'):
        bids, asks = book(p, -1, 20), book(p, 1, 20)
        return {'lastUpdateId': t, 'b': bids, 'a': asks} if market == 'perp' else {'lastUpdateId': t, 'bids': bids, 'asks': asks}
    if kind == 'bookTicker':
        return {'s': sym['symbol'], 'b': str(round(p * 0.9999, 6)), 'B': '1.5', 'a': str(round(p * 1.0001, 6)), 'A': '1.2'}
    if kind.startswith('markPrice'):
        f = perp(sym['symbol'])
        return {'e': 'markPriceUpdate', 's': sym['symbol'], 'p': str(round(p * (1 + f['basis'] / 100), 6)), 'i': str(round(p, 6)),
                'r': str(f['funding'] / 100), 'T': (t // 28_800_000 + 1) * 28_800_000}
    if kind == 'avgPrice':
        return {'e': 'avgPrice', 's': sym['symbol'], 'w': str(round(p, 6))}
    return {'e': kind, 's': sym['symbol']}


def send_frame(sock, opcode, payload):
    n = len(payload)
    head = bytes([0x80 | opcode]) + (bytes([n]) if n < 126 else bytes([126]) + n.to_bytes(2, 'big') if n < 65536
                                     else bytes([127]) + n.to_bytes(8, 'big'))
    sock.sendall(head + payload)


def read_frames(buf):
    """Complete client frames in buf (masked, RFC 6455) as (opcode, payload), and the rest."""
    frames = []
    while len(buf) >= 2:
        n, at = buf[1] & 0x7F, 2
        if n == 126:
            n, at = int.from_bytes(buf[2:4], 'big'), 4
        elif n == 127:
            n, at = int.from_bytes(buf[2:10], 'big'), 10
        mask = buf[at:at + 4] if buf[1] & 0x80 else b'\0\0\0\0'
        at += 4 if buf[1] & 0x80 else 0
        if len(buf) < at + n:
            break
        frames.append((buf[0] & 0x0F, bytes(b ^ mask[i % 4] for i, b in enumerate(buf[at:at + n]))))
        buf = buf[at + n:]
    return frames, buf


def websocket(handler, query, market):
    """The handshake, then one frame per stream every 250 ms; pings are answered, a close ends it."""
    streams = [s for s in query.get('streams', '').split('/') if s]
    unknown = [s for s in streams if not s.startswith('!') and sym_of(s.partition('@')[0]) is None]
    if not streams or unknown:
        return handler.reply(400, {'error': f'Unknown streams {unknown}' if unknown else 'No streams'})
    key = handler.headers.get('Sec-WebSocket-Key', '')
    accept = base64.b64encode(hashlib.sha1((key + '258EAFA5-E914-47DA-95CA-C5AB0DC85B11').encode()).digest()).decode()
    handler.protocol_version = 'HTTP/1.1'
    handler.send_response(101, 'Switching Protocols')
    handler.send_header('Upgrade', 'websocket')
    handler.send_header('Connection', 'Upgrade')
    handler.send_header('Sec-WebSocket-Accept', accept)
    handler.end_headers()
    handler.close_connection = True
    sock, buf = handler.connection, b''
    try:
        while True:
            if select.select([sock], [], [], 0.25)[0]:
                data = sock.recv(4096)
                if not data:
                    return
                frames, buf = read_frames(buf + data)
                for op, payload in frames:
                    if op == 8:
                        return send_frame(sock, 8, payload[:2])
                    if op == 9:
                        send_frame(sock, 10, payload)
                continue
            for s in streams:
                send_frame(sock, 1, json.dumps({'stream': s, 'data': frame_data(s, market, now_ms())}).encode())
    except OSError:
        pass


# ---- paper strategies ----

def reset(body=None, query=None):
    with LOCK:
        STRATEGIES.clear()
        for s in load('paper.json')['strategies']:
            new(s)
    return {'strategies': len(STRATEGIES)}


def new(spec):
    sid = spec.get('id') or f"s{len(STRATEGIES) + 1}-{now_ms() % 100000}"
    STRATEGIES[sid] = {'id': sid, 'name': spec.get('name', sid), 'symbol': spec.get('symbol', 'BTCUSDT'),
                       'interval': spec.get('interval', '1h'), 'capital': float(spec.get('capital', 10000)),
                       'fast': spec.get('fast', 5), 'slow': spec.get('slow', 20), 'mode': 'paper',
                       'startedAt': now_ms() - int(spec.get('days', 10) * 86_400_000), 'active': None, 'status': 'running'}
    STRATEGIES[sid]['active'] = [[STRATEGIES[sid]['startedAt'], None]]
    return STRATEGIES[sid]


def simulate(st):
    """A moving-average cross, long while the fast average is above the slow one, traded only
    while the strategy runs; a kill that closes positions closes the open trade at its time."""
    step = prices.STEP_MS.get(st['interval'], 3_600_000)
    end = st['active'][-1][1] or now_ms()
    n = min(1000, (end - st['startedAt']) // step + st['slow'] + 1)
    rows = prices.candles(st['symbol'], st['interval'], n, end)
    closes = [r[4] for r in rows]
    fast, slow = sma(closes, st['fast']), sma(closes, st['slow'])
    trades, times, equity, realized, open_ = [], [], [], 0.0, None
    for i, (t, *_rest) in enumerate(rows):
        c = closes[i]
        if t < st['startedAt']:
            continue
        if slow[i] is not None and any(a <= t and (b is None or t <= b) for a, b in st['active']):
            if open_ is None and fast[i] > slow[i]:
                open_ = {'id': f"t{len(trades) + 1}", 'symbol': st['symbol'], 'side': 'long', 'qty': round(st['capital'] / c, 6),
                         'tEntry': t, 'entry': c, 'fees': round(st['capital'] * 0.0004, 4), 'tag': 'cross up'}
            elif open_ is not None and fast[i] < slow[i]:
                trades.append(close(open_, t, c, 'cross down'))
                realized += trades[-1]['pnl']
                open_ = None
        times.append(t)
        equity.append(round(st['capital'] + realized + ((c - open_['entry']) * open_['qty'] if open_ else 0), 4))
    if open_ and st.get('closeOnKill') and rows:
        trades.append(close(open_, rows[-1][0], closes[-1], 'kill'))
        realized, open_ = realized + trades[-1]['pnl'], None
    if open_:
        trades.append(open_)
    return trades, times, equity, (closes[-1] if closes else 0.0)


def close(trade, t, price, tag):
    pnl = (price - trade['entry']) * trade['qty'] - trade['fees'] * 2
    return dict(trade, tExit=t, exit=price, pnl=round(pnl, 4), pnlPct=round(pnl / (trade['entry'] * trade['qty']) * 100, 4),
                fees=trade['fees'] * 2, tag=trade['tag'] + ', ' + tag)


def strategy_json(st, detail):
    trades, times, equity, mark = simulate(st)
    done = [x for x in trades if 'tExit' in x]
    opened = [x for x in trades if 'tExit' not in x]
    realized = sum(x['pnl'] for x in done)
    unrealized = sum((mark - x['entry']) * x['qty'] for x in opened)
    now = st['capital'] + realized + unrealized
    peak, dd = 0.0, 0.0
    for v in equity:
        peak = max(peak, v)
        dd = max(dd, (peak - v) / peak * 100 if peak else 0)
    out = {'id': st['id'], 'name': st['name'], 'version': '1', 'mode': st['mode'], 'exchange': 'Binance',
           'symbols': [st['symbol']], 'interval': st['interval'], 'status': st['status'], 'startedAt': st['startedAt'],
           'capital0': st['capital'], 'equity': round(now, 4), 'pnl': round(now - st['capital'], 4),
           'pnlPct': round((now / st['capital'] - 1) * 100, 4), 'realized': round(realized, 4), 'unrealized': round(unrealized, 4),
           'maxDrawdownPct': round(dd, 4), 'tradesCount': len(done),
           'winRatePct': round(sum(1 for x in done if x['pnl'] > 0) * 100 / len(done), 2) if done else None,
           'spark': equity[-48:],
           'openPositions': [{'symbol': x['symbol'], 'side': 'long', 'qty': x['qty'], 'entryPrice': x['entry'], 'markPrice': mark,
                              'since': x['tEntry']} for x in opened]}
    if detail:
        out.update(equity={'t': times, 'v': equity}, equityNow=round(now, 4), trades=trades,
                   logs=[{'t': st['startedAt'], 'level': 'info', 'msg': f"started with {st['capital']:.0f}"}])
    return out


def strategy(sid):
    sid = unquote_plus(sid)
    st = STRATEGIES.get(sid)
    if st is None:
        raise HttpError(404, f'No strategy {sid}')
    return st


def paper_list(body, query):
    with LOCK:
        return {'strategies': [strategy_json(s, False) for s in STRATEGIES.values()]}


def paper_get(body, query, sid):
    with LOCK:
        return strategy_json(strategy(sid), True)


def paper_delete(body, query, sid):
    with LOCK:
        del STRATEGIES[strategy(sid)['id']]
    return {'deleted': sid}


def paper_action(body, query, sid, action):
    body = body or {}
    with LOCK:
        st = strategy(sid)
        t = now_ms()
        if action == 'stop' and st['status'] == 'running':
            st['status'], st['active'][-1][1] = 'stopped', t
        elif action == 'start' and st['status'] != 'running':
            st['status'] = 'running'
            st['active'].append([t, None])
        elif action == 'reset':
            st.update(capital=float(body.get('capital', st['capital'])), startedAt=t, active=[[t, None]],
                      status='running', mode='paper', closeOnKill=False)
        elif action == 'go-live':
            st['otp'], st['otpUntil'] = f"{random.randrange(10 ** 6):06d}", t + 300_000
            return {'state': 'pending_otp', 'expiresAt': st['otpUntil'] // 1000}
        elif action == 'go-live/confirm':
            if not st.get('otp') or body.get('otp') != st['otp'] or t > st['otpUntil']:
                raise HttpError(403, 'The code was not accepted')
            st.update(otp=None, mode='live', token=base64.b16encode(os.urandom(12)).decode().lower())
            return {'token': st['token']}
        elif action == 'kill':
            if not st.get('token') or body.get('token') != st['token']:
                raise HttpError(403, 'The strategy token was not accepted')
            if st['status'] == 'running':
                st['active'][-1][1] = t
            st.update(status='killed', mode='paper', token=None, closeOnKill=bool(body.get('closePositions')))
        return {'ok': True, 'status': st['status']}


def paper_chart(body, query, sid):
    with LOCK:
        st = strategy(sid)
        trades = simulate(st)[0]
    step = prices.STEP_MS.get(query.get('interval', st['interval']), 3_600_000)
    start, end = int(query.get('from', 0)), int(query.get('to', now_ms()))
    n = max(1, min(1000, (end - start) // step + 1))
    rows = [r for r in prices.candles(query.get('symbol', st['symbol']), query.get('interval', st['interval']), n, end) if r[0] >= start]
    return {'candles': rows, 'trades': [x for x in trades if x['symbol'] == query.get('symbol', st['symbol'])]}


def stub_create(body, query):
    with LOCK:
        return strategy_json(new(body or {}), False)


def stub_otp(body, query, sid):
    with LOCK:
        return {'otp': strategy(sid).get('otp')}


ROUTES = {
    ('GET', '/actions/markets/quotes'): quotes,
    ('GET', '/actions/markets/board'): board,
    ('GET', '/actions/markets/calendar'): calendar,
    ('GET', '/actions/markets/candles'): candles,
    ('GET', '/actions/markets/indicators'): indicators,
    ('POST', '/actions/markets/indicators/compute'): compute,
    ('GET', '/actions/markets/funding'): funding,
    ('GET', '/actions/markets/funding/history'): funding_history,
    ('GET', r'/actions/markets/binance/(spot|perp)/(\w+)'): relay,
    ('GET', '/actions/paper/strategies'): paper_list,
    ('GET', r'/actions/paper/strategies/([^/]+)'): paper_get,
    ('DELETE', r'/actions/paper/strategies/([^/]+)'): paper_delete,
    ('POST', r'/actions/paper/strategies/([^/]+)/(stop|start|reset|go-live|go-live/confirm|kill)'): paper_action,
    ('GET', r'/actions/paper/strategies/([^/]+)/chart'): paper_chart,
    ('POST', '/_stub/reset'): reset,
    ('POST', '/_stub/paper'): stub_create,
    ('GET', r'/_stub/otp/([^/]+)'): stub_otp,
}

SOCKETS = {r'/actions/markets/binance/(spot|perp)/ws': websocket}


def install(routes, sockets, http_error):
    """Adds the routes above to the server's table and its websockets; http_error is its HttpError."""
    global HttpError
    HttpError = http_error
    routes.update(ROUTES)
    sockets.update(SOCKETS)
    reset()
