#!/usr/bin/env python3
"""Stand-in for the app's news backend (AppConfig.newsApiBaseUrl), for running and testing here.

Serves the endpoints of data/NewsApiService.kt with the JSON shapes of data/dto/*.kt and
data/MarketTicker*.kt, worked out from news.json (news items) and assets.json (one asset list)
beside this file. Python 3 standard library only.

Usage: python3 stubs/backend.py <port>   (port 0 picks a free one; listens on 127.0.0.1 only)
On start it prints one line "PORT <n>" to stdout. Requests are not logged.
"""
import json
import os
import sys
import threading
import zlib
from datetime import datetime, timezone
from decimal import ROUND_DOWN, Decimal
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
NEWS_FIELDS = ("id", "baslik", "baslik_tr", "icerik", "ozet_tr", "kaynak", "kaynak_sayisi",
               "kategori", "coin", "ilgili_varliklar", "konu_etiketleri", "bolge", "tarih")


def load(name):
    with open(os.path.join(HERE, name), encoding="utf-8") as f:
        return json.load(f)


NEWS = sorted(load("news.json")["items"], key=lambda n: n["id"], reverse=True)


def build_assets():
    data = load("assets.json")
    assets = list(data["assets"])
    for entry in data["extra_crypto"]:
        head, price = entry.rsplit("=", 1)
        symbol, name = head.split(" ", 1)
        # Changes come from the symbol's checksum, so every run serves the same numbers.
        h = zlib.crc32(symbol.encode())
        change = [round(((h >> s) % 1001 - 500) / k, 2) for s, k in ((8, 250), (12, 100), (16, 60), (20, 30))]
        coin_id = "-".join(name.lower().replace(".", "-").split())
        assets.append({"symbol": symbol, "name": name, "price": float(price), "change": change,
                       "group": "KRIPTO", "coin_id": coin_id})
    return assets


ASSETS = build_assets()
STATE = {"triggers": 0}
LOCK = threading.Lock()


def utc_now():
    return datetime.now(timezone.utc).replace(microsecond=0)


def published():
    with LOCK:
        triggers = STATE["triggers"]
    return [n for n in NEWS if n.get("yayin_tetik", 0) <= triggers]


def served(n):
    # A translation held back (ceviri_tetik) arrives with that fetch run; until then the item has none.
    late = n.get("ceviri_tetik", 0) > STATE["triggers"]
    return {k: None if late and k in ("baslik_tr", "ozet_tr") else n.get(k) for k in NEWS_FIELDS}


def matches(item, category=None, coin=None):
    category, coin = (category or "").strip().lower(), (coin or "").strip().upper()
    if category and item["kategori"].lower() != category:
        return False
    related = [a.strip().upper() for a in (item.get("ilgili_varliklar") or "").split(",")]
    return not coin or item["coin"].upper() == coin or coin in related


def news_page(items, q):
    page, limit = int(q.get("page", 1)), int(q.get("limit", 20))
    if page < 1 or limit < 1:
        raise ValueError("page and limit must be at least 1")
    cursor = q.get("cursor")
    if cursor:
        # The cursor is the id of the last item already sent; the page continues below it.
        rest, start = [n for n in items if n["id"] < int(cursor)], 0
    else:
        rest, start = items, (page - 1) * limit
    out = rest[start:start + limit]
    more = bool(out) and len(rest) > start + limit
    return {"page": page, "limit": limit, "adet": len(out),
            "veri": [served(n) for n in out],
            "next_cursor": str(out[-1]["id"]) if more else None}


def price_display(price):
    # Display text: 2 decimals (cut, not rounded) from 1 up, below 1 at least 4 and up to 8.
    if price >= 1:
        return "{:,.2f}".format(Decimal(str(price)).quantize(Decimal("0.01"), ROUND_DOWN))
    text = "{:.8f}".format(Decimal(str(price))).rstrip("0")
    return text.ljust(6, "0")


def market_item(a):
    c1h, c24h, c7d, c30d = a["change"]
    return {"symbol": a["symbol"], "name": a["name"], "price_display": price_display(a["price"]),
            "change_percent": c24h, "change_1h": c1h, "change_24h": c24h, "change_7d": c7d, "change_30d": c30d}


def markets(items, page, limit, total):
    start = (page - 1) * limit
    out = items[start:start + limit]
    has_next = total > start + limit
    return {"source": "stub-assets", "updated_at": utc_now().replace(tzinfo=None).isoformat(),
            "stale": False, "page": page, "limit": limit, "total": total, "has_next_page": has_next,
            "next_page": page + 1 if has_next else None, "returned": len(out), "items": out}


def get_route(parts, q):
    if parts[:2] == ["api", "haberler"]:
        rest = parts[2:]
        items = published()
        if not rest:
            return news_page(items, q)
        if rest == ["updates"]:
            since = int(q["since_id"])
            count = sum(1 for n in items if n["id"] > since and matches(n, q.get("category"), q.get("coin")))
            return {"since_id": since, "new_count": count, "has_updates": count > 0}
        if len(rest) == 2 and rest[0] == "kategori":
            return news_page([n for n in items if matches(n, category=rest[1])], q)
        if len(rest) == 2 and rest[0] == "coin":
            return news_page([n for n in items if matches(n, q.get("category"), rest[1])], q)
    if parts[:2] == ["api", "markets"] and len(parts) == 3:
        if parts[2] == "ticker":
            ticker = [market_item(a) for a in ASSETS if a.get("ticker")]
            return markets(ticker, 1, len(ticker), len(ticker))
        if parts[2] == "board":
            page, limit = int(q.get("page", 1)), int(q.get("limit", 100))
            if page < 1 or limit < 1:
                raise ValueError("page and limit must be at least 1")
            return markets([market_item(a) for a in ASSETS], page, limit, len(ASSETS))
        if parts[2] == "crypto-filters":
            crypto = [a for a in ASSETS if a["group"] == "KRIPTO"][:int(q.get("limit", 1500))]
            return {"count": len(crypto),
                    "items": [{"coin_id": a["coin_id"], "symbol": a["symbol"], "name": a["name"]} for a in crypto]}
    return None


def trigger():
    # A fetch run: publishes the next held-back batch (if any) and reports how the run went.
    with LOCK:
        held = [n.get("yayin_tetik", 0) for n in NEWS if n.get("yayin_tetik", 0) > STATE["triggers"]]
        if held:
            STATE["triggers"] = min(held)
    return {"started": True, "refresh_in_progress": False,
            "last_fetch_at": utc_now().isoformat().replace("+00:00", "Z"),
            "last_refresh_status": "success", "last_refresh_error": None}


class Handler(BaseHTTPRequestHandler):
    def send_json(self, code, body):
        raw = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def route(self, method):
        url = urlsplit(self.path)
        parts = [unquote(p) for p in url.path.split("/") if p]
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        try:
            if method == "GET":
                body = get_route(parts, q)
            else:
                body = trigger() if parts == ["api", "fetch", "trigger"] else None
        except (KeyError, ValueError) as e:
            return self.send_json(400, {"detail": "bad request: %s" % e})
        if body is None:
            return self.send_json(404, {"detail": "Not Found"})
        self.send_json(200, body)

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            self.rfile.read(length)
        self.route("POST")

    def log_message(self, *args):
        pass


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    print("PORT %d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
