#!/usr/bin/env python3
# Stand-in for the recipe app's content server (the recipeapi/*.php endpoints and the recipe and
# category images) and for the Firebase Realtime Database REST read (GET /.json) that tells the
# app where that content server lives. For local development and testing only.
# Python 3 standard library only; the data comes from recipes.json next to this file.
"""Usage: python3 content_server.py [--port 8765] [--host localhost]"""
import argparse
import json
import re
import struct
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

DATA_FILE = Path(__file__).with_name("recipes.json")
PAGE_SIZE = 10
RELATED_MAX = 6
# Daily values used to turn the stored nutrition facts into percentages.
DAILY_VALUES = {"totalfat": 65, "saturatedFat": 20, "cholesterol": 300, "sodium": 2300,
                "totalCarbohydrate": 300, "dietaryFiber": 25, "sugars": 25, "protein": 50}
MG_KEYS = ("cholesterol", "sodium")
FIREBASE_KEYS = ("contentServer", "imageServer", "categoryimageServer")
IMAGE_PATH = re.compile(r"^/images/(recipes|categories)/(\d+)\.webp$")


class Store:
    """Recipe data plus the in-memory favourite counters."""

    def __init__(self, path):
        data = json.loads(Path(path).read_text(encoding="utf-8"))
        self.appname = data["appname"]
        self.appcategory = data["appcategory"]
        self.categories = data["categories"]
        self.recipes = sorted(data["recipes"], key=lambda r: int(r["id"]))
        self.by_id = {r["id"]: r for r in self.recipes}
        self.langs = {lang for c in self.categories for lang in c["name"]}
        self.favorites = {}
        self.lock = threading.Lock()

    def lang(self, requested):
        """A language with no records in the data falls back to English."""
        return requested if requested in self.langs else "en"

    def pool(self, lang, category=None):
        """Recipes that have a record in lang, in id order, optionally of one category."""
        return [r for r in self.recipes
                if lang in r and (category is None or r["category"] == category)]

    @staticmethod
    def card(recipe, lang):
        return {"id": recipe["id"], "recipeName": recipe[lang]["name"],
                "duration": recipe["duration"], "calories": recipe["calories"]}

    def detail(self, recipe, lang):
        # A recipe without a record in the requested language is shown in English.
        loc = recipe.get(lang) or recipe["en"]
        facts = recipe.get("facts") or {k: "0 mg" if k in MG_KEYS else "0 g" for k in DAILY_VALUES}
        percent = {k: "%d %%" % int(float(facts[k].split()[0]) * 100 / dv + 0.5)
                   for k, dv in DAILY_VALUES.items()}
        others = self.pool(lang, recipe["category"])
        # Start after this recipe and wrap around, so neighbouring recipes differ in what they show.
        after = [r for r in others if int(r["id"]) > int(recipe["id"])]
        before = [r for r in others if int(r["id"]) < int(recipe["id"])]
        related = [self.card(r, lang) for r in (after + before)[:RELATED_MAX]]
        return {"data": [{
            "id": recipe["id"], "recipeName": loc["name"], "categories": loc["tags"],
            "author": recipe["author"], "duration": recipe["duration"],
            "servings": loc.get("servings", recipe["servings"]), "calories": recipe["calories"],
            # The app parses these four a second time, so they are JSON text inside strings.
            "directions": json.dumps(loc["directions"], ensure_ascii=False),
            "ingredients": json.dumps(loc["ingredients"], ensure_ascii=False),
            "nutripercentage": json.dumps(percent), "nutrifacts": json.dumps(facts)}],
            "relatedRecipes": related}

    def bump_favorite(self, recipe_id, delta):
        with self.lock:
            count = max(0, self.favorites.get(recipe_id, 0) + delta)
            self.favorites[recipe_id] = count
        return {"data": [{"id": recipe_id, "favorites": str(count)}]}


def paged(cards, query):
    """One page of cards, or the plain text EOD past the end; None for a malformed page number."""
    try:
        page = int(query.get("page", "0"))
    except ValueError:
        return None
    chunk = cards[page * PAGE_SIZE:(page + 1) * PAGE_SIZE] if page >= 0 else []
    return {"data": chunk} if chunk else "EOD"


def png(width, height, rgb):
    """A solid-colour 8-bit RGB PNG built by hand."""
    def chunk(tag, payload):
        return (struct.pack(">I", len(payload)) + tag + payload
                + struct.pack(">I", zlib.crc32(tag + payload)))
    rows = (b"\x00" + bytes(rgb) * width) * height  # filter byte 0, then the pixels
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def image_for(kind, item_id):
    # A pastel colour derived from the id, so every picture is stable and they differ.
    h = zlib.crc32(f"{kind}/{item_id}".encode())
    return png(64, 48, ((h >> 16 & 255) // 2 + 96, (h >> 8 & 255) // 2 + 96, (h & 255) // 2 + 96))


class Handler(BaseHTTPRequestHandler):
    server_version = "ContentServerStub/1.0"

    def log_message(self, format, *args):  # keep stderr quiet
        pass

    def send(self, status, body=b"", ctype="text/plain; charset=utf-8"):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        answer = self.route(url.path, query)
        if answer is None:
            self.send(404)
        elif isinstance(answer, bytes):
            self.send(200, answer, "image/png")
        elif isinstance(answer, str) and answer == "EOD":
            self.send(200, b"EOD")  # exact text the app compares against, no newline
        else:
            body = json.dumps(answer, ensure_ascii=False).encode("utf-8")
            self.send(200, body, "application/json; charset=utf-8")

    def route(self, path, q):
        store = self.server.store
        lang = store.lang(q.get("lang", "en"))

        # Realtime Database REST read: the root, or one child key of it.
        key = path[1:-len(".json")] if path.endswith(".json") else None
        if key == "" or key in FIREBASE_KEYS:
            base = "http://%s/" % (self.headers.get("Host") or self.server.fallback_host)
            root = {"contentServer": base, "imageServer": base + "images/recipes/",
                    "categoryimageServer": base + "images/categories/"}
            return root[key] if key else root

        # The image loader sniffs the bytes rather than trusting the name, so PNG data served
        # under a .webp name still decodes.
        match = IMAGE_PATH.match(path)
        if match:
            kind, item_id = match.groups()
            known = (store.by_id if kind == "recipes"
                     else {c["id"] for c in store.categories})
            return image_for(kind, item_id) if item_id in known else None

        if path == "/recipeapi/categories.php":
            if q.get("appname") != store.appname:
                return {"data": []}
            return {"data": [{"categoryid": c["id"],
                              "categoryname": c["name"].get(lang, c["name"]["en"])}
                             for c in store.categories]}

        if path == "/recipeapi/recipesgrid.php":
            cards = [store.card(r, lang) for r in store.pool(lang, q.get("categoryid"))]
            return paged(cards, q)

        if path == "/recipeapi/recipesearch.php":
            if q.get("appcategory", store.appcategory) != store.appcategory:
                return paged([], q)
            term = q.get("search", "").strip().casefold()
            hits = [r for r in store.pool(lang)
                    if term in r[lang]["name"].casefold() or term in r[lang]["tags"].casefold()]
            return paged([store.card(r, lang) for r in hits], q)

        if path == "/recipeapi/recipesearchtags.php":
            if q.get("appcategory", store.appcategory) != store.appcategory:
                return {"data": []}
            tags = []  # distinct tags in order of first appearance
            for r in store.pool(lang):
                for tag in (t.strip() for t in r[lang]["tags"].split(",")):
                    if tag and tag not in tags:
                        tags.append(tag)
            return {"data": [{"category": ", ".join(tags)}]}

        recipe = store.by_id.get(q.get("recipeid", ""))
        if path == "/recipeapi/recipedetail.php":
            return store.detail(recipe, lang) if recipe else None
        if path in ("/recipeapi/recipefavoriteplus.php", "/recipeapi/recipefavoriteminus.php"):
            if not recipe:
                return None
            return store.bump_favorite(recipe["id"], 1 if path.endswith("plus.php") else -1)
        return None


def main():
    parser = argparse.ArgumentParser(description="Local stand-in for the recipe content server.")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--host", default="localhost")
    args = parser.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.store = Store(DATA_FILE)
    server.fallback_host = "%s:%d" % (args.host, server.server_address[1])
    print("content server on http://%s" % server.fallback_host, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
