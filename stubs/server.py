#!/usr/bin/env python3
"""Stand-in for the app's server, which cannot be had here.

Serves the routes in ROUTES with the JSON shapes the app's parsers read, computed from the data
files in stubs/data/ (now the ledger: GET /actions/money/transactions and
/actions/money/subscriptions, from ledger.json, whose dates are relative to the current month in
IST). Later parts add their routes to ROUTES: stubs/markets.py those of Markets (see there),
and its relay websocket to SOCKETS. Every /actions/ request needs
"Authorization: Bearer <token>" (else 401). Test control: POST /_stub/status {"status": 503}
makes every /actions/ route answer that status until {"status": 0} is posted.

    python3 stubs/server.py [--port N]    (default 8123; 0 picks a free port)

It serves on 127.0.0.1 only and prints one line, "listening on http://127.0.0.1:<port>".
"""
import argparse
import calendar
import http.client
import json
import os
import re
from urllib.parse import parse_qs
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

import backtest
import markets
import charts
import insights
import plot
import boards

IST = timezone(timedelta(hours=5, minutes=30))
DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
forced = 0  # the status set through /_stub/status; 0 answers normally


def load(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f)


def when(rel, now):
    """{"month": -2, "day": 5, "time": "09:05"}: that day and time, months counted from now's."""
    y, m = divmod(now.year * 12 + now.month - 1 + rel['month'], 12)
    day = min(rel['day'], calendar.monthrange(y, m + 1)[1])
    hh, mm = map(int, rel.get('time', '12:00').split(':'))
    return datetime(y, m + 1, day, hh, mm, tzinfo=IST)


def as_list(v):
    return v if isinstance(v, list) else [v]


class HttpError(Exception):
    """Raised by a route to answer with a status other than 200."""

    def __init__(self, code, message):
        super().__init__(message)
        self.code, self.message = code, message


def transactions(body, query):
    """Rows whose month or day is a list stand for one row per month and day; future rows are left out."""
    data, now = load('ledger.json'), datetime.now(IST)
    rows = [dict(r, month=m, day=d) for r in data['transactions']
            for m in as_list(r['month']) for d in as_list(r['day'])]
    out = []
    for i, r in enumerate(rows, 1):
        ts = when(r, now)
        if ts <= now:
            t = {k: v for k, v in r.items() if k not in ('month', 'day', 'time')}
            out.append(dict(t, id=f't{i}', ts=ts.isoformat(), account=data['accounts'][r['account']]))
    return {'transactions': out}


def subscriptions(body, query):
    now = datetime.now(IST)
    return {'subscriptions': [{k: when(v, now).isoformat() if isinstance(v, dict) else v
                               for k, v in s.items()} for s in load('ledger.json')['subscriptions']]}


# (method, path) -> handler(request JSON or None) -> response JSON. A path may hold regex groups,
# which are passed after the body; the query string is in the module-level QUERY of each request.
ROUTES = {
    ('GET', '/actions/money/transactions'): transactions,
    ('GET', '/actions/money/subscriptions'): subscriptions,
}
# path pattern -> handler(request handler, query, *groups) of a websocket upgrade
SOCKETS = {}
markets.install(ROUTES, SOCKETS, HttpError)
charts.install(ROUTES, SOCKETS, HttpError)
ROUTES.update(insights.ROUTES)
boards.install(ROUTES, SOCKETS, HttpError)
backtest.install(ROUTES, SOCKETS, HttpError)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.serve('GET')

    def do_POST(self):
        self.serve('POST')

    def do_DELETE(self):
        self.serve('DELETE')

    def serve(self, method):
        global forced
        path, _, qs = self.path.partition('?')
        query = {k: v[-1] for k, v in parse_qs(qs).items()}
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        try:
            body = json.loads(raw) if raw else None
        except ValueError:
            return self.reply(400, {'error': 'Body is not JSON'})
        if (method, path) == ('POST', '/_stub/status'):
            forced = int(body['status'])
            return self.reply(200, {'status': forced})
        if forced and path.startswith('/actions/'):
            return self.reply(forced, {'error': http.client.responses.get(forced, 'Error').capitalize()})
        auth = self.headers.get('Authorization', '')
        if not auth.startswith('Bearer ') or not auth[7:].strip():
            return self.reply(401, {'error': 'Token rejected (401).'})
        for pattern, socket in SOCKETS.items():
            match = re.fullmatch(pattern, path)
            if match and self.headers.get('Upgrade', '').lower() == 'websocket':
                return socket(self, query, *match.groups())
        for (m, pattern), route in ROUTES.items():
            match = re.fullmatch(pattern, path) if m == method else None
            if match:
                try:
                    result = route(body, query, *match.groups())
                except HttpError as e:
                    return self.reply(e.code, {'error': e.message})
                return self.reply(200, result)
        self.reply(404, {'error': f'No route {method} {path}'})

    def reply(self, code, obj):
        data = json.dumps(obj).encode()
        self.send_response(code)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


plot.install(ROUTES, Handler, HttpError)


def main():
    p = argparse.ArgumentParser(description='Stand-in for the app server.')
    p.add_argument('--port', type=int, default=8123)
    server = ThreadingHTTPServer(('127.0.0.1', p.parse_args().port), Handler)
    print(f'listening on http://127.0.0.1:{server.server_port}', flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
