#!/usr/bin/env python3
"""Stands in for the manga sites and the sources repository: serves stubs/site on this machine.

    python3 stubs/serve.py PORT [ENGINE]

Without ENGINE the repository is http://127.0.0.1:PORT/index.min.json and the four sites are under
/team, /them, /madara and /gprov; with ENGINE (team, them, madara, gprov) that one site is served at
the root. {{BASE}} in a file becomes the URL of its site. A request with a query (or a POST body)
gets the file "<file>@<query>" when it exists; else page=N past 1 is a 404; else "<file>".
Python 3 standard library only; the same rules as src/test/.../StubSite.kt.
"""
import os, re, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

SITE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "site")
PORT = int(sys.argv[1])
ENGINE = sys.argv[2] if len(sys.argv) > 2 else None


class Handler(BaseHTTPRequestHandler):
    def answer(self, query):
        root = "http://127.0.0.1:%d" % PORT
        parts = urlsplit(self.path)
        query = parts.query or query
        segments = [s for s in parts.path.split("/") if s]
        mounted = ENGINE is None and segments and os.path.isdir(os.path.join(SITE, segments[0]))
        folder = os.path.join(SITE, ENGINE or (segments[0] if mounted else ""))
        rel = "/".join(segments[1:] if mounted else segments)
        path = os.path.join(folder, rel)
        if os.path.isdir(path):
            path = os.path.join(path, "index.html")
        if not os.path.exists(path) and os.path.isfile(os.path.join(SITE, rel)):
            path = os.path.join(SITE, rel)
        if query:
            page = re.search(r"(^|&)page=(\d+)", query)
            if os.path.exists(path + "@" + query):
                path = path + "@" + query
            elif page and int(page.group(2)) > 1:
                return self.send_error(404)
        if not os.path.isfile(path):
            return self.send_error(404)
        with open(path, "rb") as f:
            data = f.read()
        if path.endswith(".png"):
            kind = "image/png"
        else:
            base = root + ("/" + segments[0] if mounted else "")
            data = data.replace(b"{{BASE}}", base.encode())
            kind = ("application/json" if data[:1] in (b"[", b"{") else "text/html") + "; charset=utf-8"
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer("")

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        self.answer(self.rfile.read(length).decode())


print("stub site on http://127.0.0.1:%d (repository: /index.min.json)" % PORT)
ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
