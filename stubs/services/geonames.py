"""GeoNames stand-in: the elevation services (srtm1JSON, srtm3JSON, astergdemJSON, gtopo30JSON) and
timezoneJSON, answered from data/geonames.json for the point nearest to the requested lat/lng."""
import math
from server import json_reply, load_data

DATA = load_data("geonames.json")


def nearest(req):
    lat, lng = float(req.query["lat"]), float(req.query["lng"])

    def dist(p):
        a, b = math.radians(lat), math.radians(p["lat"])
        h = math.sin((b - a) / 2) ** 2 + math.cos(a) * math.cos(b) * math.sin(math.radians(p["lng"] - lng) / 2) ** 2
        return math.asin(math.sqrt(h))
    return lat, lng, min(DATA["points"], key=dist)


def checked(handler):
    def wrapped(req, *args):
        if not req.query.get("username"):
            return json_reply({"status": {"message": "Please add a username to each call", "value": 10}})
        try:
            return handler(req, *nearest(req), *args)
        except (KeyError, ValueError):
            return json_reply({"status": {"message": "invalid lat/lng", "value": 14}})
    return wrapped


@checked
def elevation(req, lat, lng, point, source):
    value = point.get(source)
    return json_reply({source: DATA["sources"][source] if value is None else value, "lat": lat, "lng": lng})


@checked
def timezone(req, lat, lng, point):
    reply = {"lat": lat, "lng": lng, "rawOffset": point["rawOffset"], "gmtOffset": point["rawOffset"]}
    if "timezoneId" in point:
        reply.update(timezoneId=point["timezoneId"], countryCode=point["countryCode"])
    return json_reply(reply)


ROUTES = [
    ("GET", r"/(srtm1|srtm3|astergdem|gtopo30)JSON", elevation),
    ("GET", r"/timezoneJSON", timezone),
]
