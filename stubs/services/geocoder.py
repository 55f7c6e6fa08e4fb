"""Stand-in geocoder: /discover/{project}, /geocode/{text}, /suggest/{text}, /lookup/{place_id},
answered from data/places.json (Nominatim-like place records)."""
import re

from server import json_reply, load_data

DATA = load_data("places.json")


def words(text):
    return [w for w in re.split(r"[\s,]+", text.casefold()) if w]


def result(place, with_coordinates=True):
    keys = ["place_id", "osm_id", "display_name", "importance", "bias"]
    if with_coordinates:
        keys += ["lat", "lon", "boundingbox"]
    return dict({k: place[k] for k in keys if k in place}, licence=DATA["licence"])


def matches(text, prefix):
    """Places whose name has a word equal to (or, for prefix, starting with) each word of text;
    bias is the share of the name's words that the text matched."""
    query = words(text)

    def hit(name, q):
        return name.startswith(q) if prefix else name == q

    found = []
    for place in DATA["places"]:
        names = words(place["display_name"])
        if query and all(any(hit(n, q) for n in names) for q in query):
            bias = sum(any(hit(n, q) for q in query) for n in names) / len(names)
            found.append(dict(place, bias=round(bias, 3)))
    return sorted(found, key=lambda p: -p["importance"])


def discover(req, project):
    service = DATA["projects"].get(project)
    if service is None:
        return json_reply({"code": 404, "message": "unknown project " + project}, 404)
    return json_reply(service)


def geocode(req, text):
    return json_reply([result(p) for p in matches(text, False)])


def suggest(req, text):
    return json_reply([result(p, not p.get("suggestWithoutCoordinates")) for p in matches(text, True)])


def lookup(req, place_id):
    return json_reply([result(p) for p in DATA["places"] if p["place_id"] == place_id])


ROUTES = [
    ("GET", r"/discover/(.+)", discover),
    ("GET", r"/geocode/(.+)", geocode),
    ("GET", r"/suggest/(.+)", suggest),
    ("GET", r"/lookup/(.+)", lookup),
]
