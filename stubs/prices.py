"""Price series of the stand-in server: deterministic candles for the symbols in
stubs/data/prices.json, a random walk seeded per symbol and candle, so a candle keeps its values
while new ones arrive as time passes."""
import json
import math
import os
import random
import time

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data', 'prices.json')
STEP_MS = {'1m': 60_000, '5m': 300_000, '15m': 900_000, '1h': 3_600_000, '4h': 14_400_000,
           '1d': 86_400_000, '1w': 604_800_000}


def symbols():
    """[{"symbol", "market", "name", "price", "vol"}...] from prices.json."""
    with open(DATA, encoding='utf-8') as f:
        return json.load(f)['symbols']


def find(symbol):
    s = symbol.upper()
    return next((x for x in symbols() if x['symbol'] == s or x['symbol'] == s + 'USDT'), None)


def close_at(sym, t_ms):
    """The close of the day-scale walk at time t_ms: the base price moved by a sum of seeded waves."""
    base, vol = sym['price'], sym.get('vol', 0.02)
    days = t_ms / 86_400_000
    rnd = random.Random(sym['symbol'])
    waves = [(rnd.uniform(3, 60), rnd.uniform(0, 6.28), rnd.uniform(0.3, 1.0)) for _ in range(6)]
    x = sum(a * math.sin(days * 6.28 / p + ph) for p, ph, a in waves) / 3
    return base * math.exp(vol * 4 * x)


def candles(symbol, interval='1d', limit=300, end_ms=None):
    """[[open_ms, o, h, l, c, v]...], oldest first, the last one open now (or at end_ms)."""
    sym = find(symbol)
    if sym is None:
        return []
    step = STEP_MS.get(interval, 86_400_000)
    end = (end_ms or int(time.time() * 1000)) // step * step
    out = []
    for i in range(limit - 1, -1, -1):
        t = end - i * step
        o, c = close_at(sym, t - step), close_at(sym, t)
        rnd = random.Random(f"{sym['symbol']}{t}{interval}")
        wick = abs(c - o) + c * sym.get('vol', 0.02) * 0.2 * rnd.random()
        h, l = max(o, c) + wick * rnd.random(), min(o, c) - wick * rnd.random()
        out.append([t, round(o, 6), round(h, 6), round(l, 6), round(c, 6), round(1000 * (1 + rnd.random()), 3)])
    return out
