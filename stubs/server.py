# Stand-in for the app's own server (which cannot be had): a small working replacement
# per ../shared/API.md; state in memory, data in data.json beside it.
# Run: python3 server.py [port]   (listens on 127.0.0.1, port 8765 by default)

import datetime
import json
import os
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)

USERS = {}      # email -> password
SESSIONS = {}   # token -> email
REGIDS = {}     # email -> [regId, ...]
ALERTS = []     # alert dicts, in creation order
NEXT_ID = [1]
LOCK = threading.Lock()


class Fail(Exception):
    pass


class Error(Exception):
    pass


def short(d):
    return "%d-%d-%d" % (d.year, d.month, d.day)


def parse_date(s):
    try:
        y, m, d = (int(x) for x in s.strip().split("-"))
        return datetime.date(y, m, d)
    except (ValueError, AttributeError):
        return None


def parse_number(s):
    try:
        f = float(s)
    except (ValueError, TypeError):
        return None
    return f if f == f and f not in (float("inf"), float("-inf")) else None


def parse_int(s):
    f = parse_number(s)
    return int(f) if f is not None and f.is_integer() and f >= 0 else None


def need(value, title):
    """The value, or a fail with the title when it is missing or unreadable."""
    if value is None:
        raise Fail(title)
    return value


def nice_title(airport_id):
    return "%s (%s)" % (DATA["airports"][airport_id]["name"], airport_id)


def served(a, b):
    return b in DATA["routes"].get(a, [])


def leg_price(eur, currency, club):
    p = eur * DATA["rates"][currency]
    if club:
        p = p * (100 - DATA["club_discount_percent"]) / 100
    return round(p, 2)


def flights_on(a, b, day):
    """Timetable flights a->b on the given date, as (departure, arrival, entry), by departure."""
    out = []
    for t in DATA["timetable"]:
        if t["from"] == a and t["to"] == b and day.weekday() in t["days"]:
            dep = datetime.datetime.combine(day, datetime.time.fromisoformat(t["departure"]))
            arr = datetime.datetime.combine(day, datetime.time.fromisoformat(t["arrival"]))
            if arr < dep:
                arr += datetime.timedelta(days=1)
            out.append((dep, arr, t))
    out.sort(key=lambda x: x[0])
    return out


def session_user(q):
    email = SESSIONS.get(q.get("session", ""))
    if email is None:
        raise Fail("You are not logged in")
    return email


def currency_of(q, key="currency"):
    c = q.get(key, "").strip().upper()
    if c not in DATA["rates"]:
        raise Fail("Unknown currency")
    return c


# ---- actions ----

def routes_get(q):
    return {"airports": DATA["airports"], "routes": DATA["routes"],
            "ads_booking_url": DATA["ads_booking_url"], "ads_rentacar_url": DATA["ads_rentacar_url"]}


def new_session(email):
    token = secrets.token_hex(16)
    SESSIONS[token] = email
    return {"session": token}


def user_create(q):
    email = q.get("email", "").strip().lower()
    password = q.get("password", "")
    if not email:
        raise Fail("Please enter your email address")
    if email in USERS:
        raise Fail("This email is already registered")
    if len(password) < 6:
        raise Fail("The password must have at least 6 characters")
    USERS[email] = password
    return new_session(email)


def user_login(q):
    email = q.get("email", "").strip().lower()
    if email not in USERS or USERS[email] != q.get("password", ""):
        raise Fail("Wrong email or password")
    return new_session(email)


def user_logout(q):
    SESSIONS.pop(q.get("session", ""), None)
    return {}


def gcm_register(q):
    email = session_user(q)
    reg_id = q.get("regId", "").strip()
    if not reg_id:
        raise Fail("Missing device registration id")
    if reg_id not in REGIDS.setdefault(email, []):
        REGIDS[email].append(reg_id)
    return {}


def find_alert(q, email):
    for a in ALERTS:
        if a["id"] == q.get("price_alert_id", "").strip() and a["user"] == email:
            return a
    raise Fail("This price alert was not found")


def founds(a):
    today = datetime.date.today()
    out = []
    for i in range(-a["going_plusminus"], a["going_plusminus"] + 1):
        gd = a["date_going"] + datetime.timedelta(days=i)
        if gd < today:
            continue
        for g_dep, g_arr, g in flights_on(a["city_from"], a["city_to"], gd):
            g_price = leg_price(g["price"], a["currency"], a["club"])
            found = {"id": None, "price_alert": a["id"], "flight_going": g["flight_number"],
                     "date_going": short(gd), "one_way": a["one_way"], "price": g_price,
                     "xclusive_club": a["club"]}
            if a["one_way"]:
                if g_price < a["price_under"]:
                    out.append(found)
                continue
            for j in range(-a["returning_plusminus"], a["returning_plusminus"] + 1):
                rd = a["date_returning"] + datetime.timedelta(days=j)
                days = (rd - gd).days
                if rd < today or not a["days_min"] <= days <= a["days_max"]:
                    continue
                for r_dep, r_arr, r in flights_on(a["city_to"], a["city_from"], rd):
                    if r_dep <= g_arr:
                        continue
                    price = round(g_price + leg_price(r["price"], a["currency"], a["club"]), 2)
                    if price < a["price_under"]:
                        out.append(dict(found, price=price, flight_returning=r["flight_number"],
                                        date_returning=short(rd), days=days))
    out.sort(key=lambda f: (f["price"], parse_date(f["date_going"]), f["flight_going"]))
    for n, f in enumerate(out, 1):
        f["id"] = "%s-%d" % (f["price_alert"], n)
    return out


def alert_json(a):
    j = {"id": a["id"], "city_from": nice_title(a["city_from"]), "city_to": nice_title(a["city_to"]),
         "price_under": a["price_under"], "status": "active", "currency": a["currency"],
         "time_last_check": datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S"),
         "one_way": a["one_way"], "date_going": short(a["date_going"]),
         "going_plusminus": a["going_plusminus"]}
    if not a["one_way"]:
        j.update({"date_returning": short(a["date_returning"]),
                  "returning_plusminus": a["returning_plusminus"],
                  "days_min": a["days_min"], "days_max": a["days_max"]})
    j["founds"] = founds(a)
    return j


def alert_list(q):
    email = session_user(q)
    return [alert_json(a) for a in ALERTS if a["user"] == email]


def alert_update_or_create(q):
    email = session_user(q)
    existing = find_alert(q, email) if q.get("price_alert_id", "").strip() else None
    a = {"user": email}
    a["city_from"] = q.get("city_from", "").strip().upper()
    a["city_to"] = q.get("city_to", "").strip().upper()
    if not a["city_from"] or not a["city_to"]:
        raise Fail("Please choose the departure and the destination")
    if not served(a["city_from"], a["city_to"]):
        raise Fail("This route is not served")
    a["date_going"] = need(parse_date(q.get("date_going", "")), "Please choose a valid departure date")
    a["going_plusminus"] = need(parse_int(q.get("going_plusminus")), "Please give how many days the departure may vary")
    a["price_under"] = need(parse_number(q.get("price_under")), "Please give a valid maximum price")
    a["currency"] = currency_of(q)
    a["one_way"] = not q.get("date_returning", "").strip()
    a["club"] = q.get("xclusive_club", "") == "1"
    a["date_returning"] = a["returning_plusminus"] = a["days_min"] = a["days_max"] = None
    if not a["one_way"]:
        a["date_returning"] = need(parse_date(q["date_returning"]), "Please choose a valid return date")
        a["returning_plusminus"] = need(parse_int(q.get("returning_plusminus")), "Please give how many days the return may vary")
        stay = "Please give the shortest and the longest stay in days"
        a["days_min"] = need(parse_int(q.get("days_min")), stay)
        a["days_max"] = need(parse_int(q.get("days_max")), stay)
        if a["days_min"] > a["days_max"]:
            raise Fail("The shortest stay cannot be longer than the longest stay")
    if existing is not None:
        a["id"] = existing["id"]
        existing.clear()
        existing.update(a)
    else:
        a["id"] = str(NEXT_ID[0])
        NEXT_ID[0] += 1
        ALERTS.append(a)
    return {"id": a["id"]}


def alert_delete(q):
    email = session_user(q)
    ALERTS.remove(find_alert(q, email))
    return {}


def search_results(q):
    a = q.get("from_city", "").strip().upper()
    b = q.get("to_city", "").strip().upper()
    if not served(a, b):
        raise Fail("This route is not served")
    currency = currency_of(q)
    club = q.get("xclusive_club", "") == "1"
    today = datetime.date.today()
    going = parse_date(q.get("going_date", ""))
    if going is None:
        raise Error("missing or unreadable going_date")
    has_returning = bool(q.get("returning_date", "").strip())
    returning = None
    if has_returning:
        returning = parse_date(q["returning_date"])
        if returning is None:
            raise Error("unreadable returning_date")
    data = {}
    if going < today:
        going = today
        data["correction_going_date"] = short(today)
    if has_returning and returning < today:
        returning = today
        data["correction_returning_date"] = short(today)

    def listed(x, y, day):
        return [{"flight_number": t["flight_number"], "departure": dep.strftime("%Y-%m-%d %H:%M"),
                 "arrival": arr.strftime("%Y-%m-%d %H:%M"),
                 "price": leg_price(t["price"], currency, club), "currency": currency}
                for dep, arr, t in flights_on(x, y, day)]

    data.update({
        "fly_from": {"id": a, "name": DATA["airports"][a]["name"]},
        "fly_to": {"id": b, "name": DATA["airports"][b]["name"]},
        "has_returning": has_returning,
        "going": listed(a, b, going),
        "returning": listed(b, a, returning) if has_returning else [],
        "ads_booking": {"show": DATA["ads_show_booking"], "url": DATA["ads_booking_url"]},
        "ads_rentacard": {"show": DATA["ads_show_rentacar"], "url": DATA["ads_rentacar_url"]},
    })
    return data


ACTIONS = {
    ("routes", "get"): routes_get,
    ("user", "create"): user_create,
    ("user", "login"): user_login,
    ("user", "logout"): user_logout,
    ("gcm", "register"): gcm_register,
    ("price_alert", "list"): alert_list,
    ("price_alert", "update_or_create"): alert_update_or_create,
    ("price_alert", "delete"): alert_delete,
    ("search", "results"): search_results,
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        q = {k: v[0] for k, v in parse_qs(urlparse(self.path).query, keep_blank_values=True).items()}
        action = ACTIONS.get((q.get("module", ""), q.get("action", "")))
        try:
            if action is None:
                raise Error("unknown module/action")
            with LOCK:
                answer = {"status": "success", "data": action(q)}
        except Fail as e:
            answer = {"status": "fail", "data": {"title": str(e)}}
        except Error as e:
            answer = {"status": "error", "message": str(e)}
        body = json.dumps(answer, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
