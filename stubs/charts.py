"""Chart routes of the stand-in server: the market alerts (stubs/server.py registers them through
install()). The candles, the relay and its websocket, the indicators and funding the chart panels
read are stubs/markets.py's.

  GET  /actions/markets/alerts?market=&symbol=   {"alerts": [...]}, those of that market and symbol
  POST /actions/markets/alerts                   saves an alert (new without "id", else replaces it)
  POST /actions/markets/alerts/delete            {"id"}: deletes it

The alerts start from stubs/data/alerts.json and are kept in memory as the app changes them. An
alert needs a market, a symbol and at least one condition of a kind the app writes (price, ind,
ind_cross, divergence, pct_change).
"""
import itertools
import json
import os
import threading

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
HttpError = Exception  # set by install() to the server's class
LOCK = threading.Lock()
ALERTS = {}
IDS = itertools.count(100)
KINDS = ('price', 'ind', 'ind_cross', 'divergence', 'pct_change')


def reset():
    with LOCK:
        ALERTS.clear()
        with open(os.path.join(DATA, 'alerts.json'), encoding='utf-8') as f:
            for a in json.load(f)['alerts']:
                ALERTS[a['id']] = a


def alerts(body, query):
    with LOCK:
        return {'alerts': [a for a in ALERTS.values()
                           if query.get('market') in (None, a['market']) and query.get('symbol') in (None, a['symbol'])]}


def save(body, query):
    a = dict(body or {})
    if not a.get('market') or not a.get('symbol'):
        raise HttpError(400, 'An alert needs a market and a symbol')
    conds = a.get('conditions')
    if conds is not None and (not conds or any(c.get('type') not in KINDS for c in conds)):
        raise HttpError(400, 'An alert needs at least one condition of a known kind')
    with LOCK:
        if a.get('id') in ALERTS:
            a = dict(ALERTS[a['id']], **a)
        elif conds is None:
            raise HttpError(404, f"No alert {a.get('id')}")
        else:
            a['id'] = f'a{next(IDS)}'
        a['enabled'] = a.get('enabled') is not False
        ALERTS[a['id']] = a
        return {'ok': True, 'alert': a}


def delete(body, query):
    with LOCK:
        if ALERTS.pop((body or {}).get('id'), None) is None:
            raise HttpError(404, f"No alert {(body or {}).get('id')}")
        return {'ok': True}


ROUTES = {
    ('GET', '/actions/markets/alerts'): alerts,
    ('POST', '/actions/markets/alerts'): save,
    ('POST', '/actions/markets/alerts/delete'): delete,
}


def install(routes, sockets, http_error):
    """Adds the routes above to the server's table; http_error is its HttpError."""
    global HttpError
    HttpError = http_error
    routes.update(ROUTES)
    reset()
