"""Tile servers stand-in: a plain 256 px PNG for any z/x/y of each source (Thunderforest cycle and
transport, light pollution up to zoom 6, Skyfire), its colour computed from the source and the tile.
Thunderforest tiles need the service token (data/cpa.json) as apikey; Skyfire tiles need the app's
"Skyfire TPE-iOS:<subscription expiry>" Authorization with an expiry not yet past."""
import struct
import zlib
from datetime import datetime, timezone

from server import json_reply, load_data

SERVICES = load_data("cpa.json")["services"]
BASE = {"cycle": (70, 150, 80), "transport": (90, 110, 170), "light": (20, 20, 60),
        "sunrise": (240, 150, 40), "sunset": (200, 60, 60), "unknown": (128, 128, 128)}


def png(source, z, x, y):
    # Fill shaded by tile position and zoom, framed by a 2 px darker edge
    fill = bytes((c + 37 * x + 59 * y + 23 * z) % 256 for c in BASE[source])
    edge = bytes(c // 2 for c in fill)
    inner = b"\0" + edge * 2 + fill * 252 + edge * 2
    outer = b"\0" + edge * 256
    raw = outer * 2 + inner * 252 + outer * 2

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return 200, "image/png", (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 256, 256, 8, 2, 0, 0, 0))
                              + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def tile(source, z, x, y, max_zoom=22):
    z, x, y = int(z), int(x), int(y)
    if z > max_zoom or not (0 <= x < 2 ** z and 0 <= y < 2 ** z):
        return json_reply({"code": 404, "message": "no tile %d/%d/%d" % (z, x, y)}, 404)
    return png(source, z, x, y)


def thunderforest(req, style, z, x, y):
    if req.query.get("apikey") != SERVICES["thunderforest"]:
        return json_reply({"code": 401, "message": "API key required"}, 401)
    return tile(style, z, x, y)


def light_pollution(req, z, x, y):
    return tile("light", z, x, y, 6)


def skyfire(req, level, day, phase, z, x, y):
    auth = req.headers.get("Authorization") or ""
    if not auth.startswith("Skyfire TPE-iOS:"):
        return json_reply({"code": 401, "message": "Skyfire authorization required"}, 401)
    try:
        expires = datetime.fromisoformat(auth.split(":", 1)[1].replace("Z", "+00:00"))
        current = (expires if expires.tzinfo else expires.replace(tzinfo=timezone.utc)) > datetime.now(timezone.utc)
    except ValueError:
        current = False
    if not current:
        return json_reply({"code": 403, "message": "No current Skyfire subscription"}, 403)
    return tile(phase, z, x, y, 10 if level == "0" else 5)


ROUTES = [
    ("GET", r"/(cycle|transport)/(\d+)/(\d+)/(\d+)@2x\.png", thunderforest),
    ("GET", r"/shared/light-pollution/tiles/tile_(\d+)_(\d+)_(\d+)\.png", light_pollution),
    ("GET", r"/skyfire/(\d+)/(\d{4}-\d\d-\d\d)/(sunrise|sunset|unknown)/(\d+)/(\d+)/(\d+)\.png", skyfire),
]
