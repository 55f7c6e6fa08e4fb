#!/usr/bin/env python3
"""Stand-in for the remote services the app calls (GeoNames, the geocoder, the CPA account and
service-status service, the tile servers), served on 127.0.0.1. Each module beside this file
(geonames, geocoder, cpa, tiles) lists its ROUTES; every answer is computed from the request and
the small data files in data/.

Run: python3 stubs/services/server.py [port]   (default port 8765)
"""
import importlib
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
MODULES = ["geonames", "geocoder", "cpa", "tiles"]


def load_data(name):
    with open(os.path.join(HERE, "data", name), encoding="utf-8") as f:
        return json.load(f)


class Request:
    def __init__(self, method, raw_path, headers, body):
        parts = urlsplit(raw_path)
        self.method = method
        self.path = unquote(parts.path)
        self.query = {k: v[0] for k, v in parse_qs(parts.query).items()}
        self.headers = headers
        self.body = body


def json_reply(obj, status=200):
    return status, "application/json; charset=utf-8", json.dumps(obj).encode("utf-8")


def routes():
    table = []
    for name in MODULES:
        try:
            module = importlib.import_module(name)
        except ImportError:
            continue
        for method, pattern, handler in module.ROUTES:
            table.append((method, re.compile(pattern), handler))
    return table


class Handler(BaseHTTPRequestHandler):
    table = []

    def handle_any(self, method):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length else b""
        req = Request(method, self.path, self.headers, body)
        for m, pattern, handler in self.table:
            match = pattern.fullmatch(req.path)
            if m == method and match:
                status, ctype, data = handler(req, *match.groups())
                break
        else:
            status, ctype, data = json_reply({"code": 404, "message": "not found: " + req.path}, 404)
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.handle_any("GET")

    def do_PUT(self):
        self.handle_any("PUT")

    def do_POST(self):
        self.handle_any("POST")

    def log_message(self, fmt, *args):
        sys.stderr.write("services: " + (fmt % args) + "\n")


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    Handler.table = routes()
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()


if __name__ == "__main__":
    main()
