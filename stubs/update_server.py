# Stand-in for the update server; start it with: python3 stubs/update_server.py PORT LATEST
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        version = parse_qs(self.path.partition("?")[2]).get("version", [""])[0]
        try:
            newer = numbers(LATEST) > numbers(version)
        except ValueError:
            return self.send_error(400)
        self.send_response(200)
        self.end_headers()
        self.wfile.write(json.dumps({"updateAvailable": newer, "latestVersion": LATEST}).encode())


def numbers(version):
    return [int(part) for part in version.split(".")]


LATEST = sys.argv[2]
HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
