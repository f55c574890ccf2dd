"""Routes of the Markets boards (the tools board's macro strip and the crypto board's Fear & Greed
bar) of the stand-in server; stubs/server.py registers them through install(). The quotes, the
perpetuals board, the calendar and the liquidation stream (!forceOrder@arr on the relay's
websocket) are stubs/markets.py's.

  GET  /actions/markets/macro       {"tiles": [{"name", "symbol", "last", "changePct"}...]}
  GET  /actions/markets/feargreed   {"value", "label", "yesterday"}

Both are computed from the price series of prices.py: the tiles of stubs/data/macro.json (a
series of prices.json, or a walk of their own from a price and a volatility), the index from
the move of a prices.json symbol over some days (stubs/data/feargreed.json).
"""
import json
import os
import time

import prices

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
DAY_MS = 86_400_000


def load(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f)


def now_ms():
    return int(time.time() * 1000)


def macro(body, query):
    t, out = now_ms(), []
    for tile in load('macro.json')['tiles']:
        sym = prices.find(tile['series']) if 'series' in tile else tile
        last, prev = prices.close_at(sym, t), prices.close_at(sym, t - DAY_MS)
        out.append({'name': tile['name'], 'symbol': tile['symbol'], 'last': round(last, 4),
                    'changePct': round((last / prev - 1) * 100, 3)})
    return {'tiles': out}


def fear_greed(body, query):
    spec = load('feargreed.json')
    sym = prices.find(spec['source'])

    def score(t):
        move = (prices.close_at(sym, t) / prices.close_at(sym, t - spec['days'] * DAY_MS) - 1) * 100
        return max(0, min(100, round(50 + spec['scale'] * move)))

    now = score(now_ms())
    label = next(name for top, name in spec['bands'] if now <= top)
    return {'value': str(now), 'label': label, 'yesterday': str(score(now_ms() - DAY_MS))}


ROUTES = {
    ('GET', '/actions/markets/macro'): macro,
    ('GET', '/actions/markets/feargreed'): fear_greed,
}


def install(routes, sockets, http_error):
    """Adds the routes above to the server's table."""
    routes.update(ROUTES)
