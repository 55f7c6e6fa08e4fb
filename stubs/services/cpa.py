"""CPA account and service-status stand-in: the profile and features of the account whose Bearer
token is known (data/cpa.json), a Skyfire trial on request, and service access tokens. It grants no
paid subscription: a trial is the only feature it adds."""
import copy
from datetime import datetime, timedelta, timezone

from server import json_reply, load_data

DATA = load_data("cpa.json")
ACCOUNTS = copy.deepcopy(DATA["accounts"])


def error(status, message):
    return json_reply({"code": status, "message": message}, status)


def account_of(req):
    auth = req.headers.get("Authorization") or ""
    token = auth[len("Bearer "):] if auth.startswith("Bearer ") else None
    email = DATA["tokens"].get(token)
    return email, ACCOUNTS.get(email)


def expired(feature):
    return datetime.fromisoformat(feature["expires"].replace("Z", "+00:00")) <= datetime.now(timezone.utc)


def features(req, app_name):
    email, account = account_of(req)
    if account is None:
        return error(401, "This sign-in is not known; please sign in again.")
    if app_name != "skyfire-trial-ios":
        return error(404, "No such feature: " + app_name)
    skyfire = next((f for f in account["features"] if f["name"] == "skyfire"), None)
    if skyfire is None:
        expires = datetime.now(timezone.utc) + timedelta(days=DATA["trialDays"])
        account["features"].append({"name": "skyfire", "tier": 0, "trial": True,
                                    "expires": expires.strftime("%Y-%m-%dT%H:%M:%SZ")})
    elif not skyfire.get("trial") or expired(skyfire):
        return error(409, "A trial has already been started or completed for this account.")
    profile = {"email": email, "firstname": account["firstname"], "lastname": account["lastname"],
               "uuid": account["uuid"], "features": account["features"]}
    return json_reply(profile)


def service_status(req, service, app_id):
    token = DATA["services"].get(service)
    if token is None:
        return error(404, "No such service: " + service)
    return json_reply({"service": service, "token": token})


ROUTES = [
    ("PUT", r"/user/account/features/([^/]+)", features),
    ("GET", r"/services/([^/]+)/status/([^/]+)", service_status),
]
