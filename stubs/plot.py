"""Plot routes of the stand-in server (stubs/server.py registers them through install()).

The data sources of the plot dashboards, computed from stubs/data/plot.json (and, for the
funding streams, funding.json):

  GET  /plot/services                 HTTP JSON: {"updated", "items": [service rows]}
  GET  /plot/traffic.json             HTTP JSON: {"rows": [{"time", "requests", "errors"}]}, the last 6 hours
  GET  /plot/traffic.csv              the same rows as CSV text (time,requests,errors)
  GET  /api/v1/query?query=PROMQL     Prometheus instant vector of the series whose name the query holds
  GET  /actions/streams               the server streams: [{"name", "fields"}]
  GET  /actions/streams/{name}?window&limit&maxPoints   points {"t", "v", "fields"?} or log lines

Values move with the time of day, so a reload shows new ones. The examples in plot.json are
dashboards to import whose sources point at these routes (default port 8123). Like every route,
these need "Authorization: Bearer <token>"; the examples carry such a header line.
"""
import json
import math
import os
import time
from datetime import datetime, timezone

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
HttpError = Exception  # set by install() to the server's class


class Text(str):
    """A route's answer sent as it is (not as JSON), with this content type."""
    content_type = 'text/csv; charset=utf-8'


def load(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f)


def now_ms():
    return int(time.time() * 1000)


def wave(base, t, period_ms=3_600_000, amp=0.2):
    return round(base * (1 + amp * math.sin(t / period_ms)), 4)


def iso(t):
    return datetime.fromtimestamp(t / 1000, timezone.utc).isoformat()


# ---- HTTP JSON and CSV sources ----

def services(body, query):
    t = now_ms()
    items = [dict(s, time=t, cpu=wave(s['cpu'], t + i * 900_000), mem=wave(s['mem'], t, amp=0.05))
             for i, s in enumerate(load('plot.json')['services'])]
    return {'updated': iso(t), 'items': items}


def traffic_rows():
    base, end = load('plot.json')['traffic'], now_ms() // 300_000 * 300_000
    return [{'time': iso(t), **{k: wave(v, t, 5_400_000, 0.4) for k, v in base.items()}}
            for t in range(end - 71 * 300_000, end + 1, 300_000)]


def traffic_json(body, query):
    return {'rows': traffic_rows()}


def traffic_csv(body, query):
    rows = traffic_rows()
    keys = list(rows[0])
    return Text('\n'.join([','.join(keys)] + [','.join(str(r[k]) for k in keys) for r in rows]) + '\n')


# ---- Prometheus source ----

def prom_query(body, query):
    q, t = query.get('query', ''), now_ms()
    if not q.strip():
        raise HttpError(400, 'query is empty')
    result = [{'metric': s['metric'], 'value': [t / 1000, str(wave(s['value'], t, amp=0.1))]}
              for s in load('plot.json')['prometheus'] if s['metric']['__name__'] in q]
    return {'status': 'success', 'data': {'resultType': 'vector', 'result': result}}


# ---- server streams (the plot "stream" source) ----

def stream_specs():
    """name -> {"base", "fields"?} or {"logs": [...]}; funding.<SYM>.<kind> from funding.json."""
    plot = load('plot.json')
    specs = {f'funding.{s}.{k}': {'base': p['funding']} for s, p in load('funding.json')['perps'].items()
             for k in plot['funding_kinds']}
    specs.update(plot['streams'])
    specs.update({name: {'logs': lines} for name, lines in plot['logs'].items()})
    return specs


def streams(body, query):
    return {'streams': [{'name': n, 'fields': list(s.get('fields', {}))} for n, s in stream_specs().items()]}


def stream(body, query, name):
    spec = stream_specs().get(name)
    if spec is None:
        raise HttpError(404, f'No stream {name}')
    window = int(query.get('window', 3600)) * 1000
    n = max(1, min(int(query.get('limit', 1000)), int(query.get('maxPoints', 1000)), 1000))
    end, step = now_ms() // 60_000 * 60_000, max(60_000, window // n)
    times = [end - i * step for i in range(n - 1, -1, -1) if i * step <= window]
    if 'logs' in spec:
        lines = spec['logs']
        return {'points': [], 'logs': [{'t': t, 'level': 'warn' if t // step % 7 == 0 else 'info',
                                        'msg': lines[t // step % len(lines)]} for t in times[-20:]]}
    points = []
    for t in times:
        v = wave(spec['base'], t)
        point = {'t': t, 'v': v}
        if 'fields' in spec:
            point['fields'] = {k: round(v * share, 3) for k, share in spec['fields'].items()}
        points.append(point)
    return {'points': points, 'logs': []}


ROUTES = {
    ('GET', '/plot/services'): services,
    ('GET', '/plot/traffic.json'): traffic_json,
    ('GET', '/plot/traffic.csv'): traffic_csv,
    ('GET', '/api/v1/query'): prom_query,
    ('GET', '/actions/streams'): streams,
    ('GET', r'/actions/streams/([^/]+)'): stream,
}


def install(routes, handler, http_error):
    """Adds the routes above to the server's table, and lets handler.reply send Text answers as text."""
    global HttpError
    HttpError = http_error
    routes.update(ROUTES)
    reply_json = handler.reply

    def reply(self, code, obj):
        if not isinstance(obj, Text):
            return reply_json(self, code, obj)
        data = obj.encode()
        self.send_response(code)
        self.send_header('Content-Type', obj.content_type)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    handler.reply = reply
