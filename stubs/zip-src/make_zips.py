#!/usr/bin/env python3
"""Builds the content zips and the stand-in server's content from the JSON here.

shipped/*.json + small pictures -> src/main/assets/shipped/pic.zip (bundled with the app)
server/*.json                   -> stubs/content/pic.zip, plus the pictures' previews
                                   (<uuid>.png, <uuid>_cover.png) and <uuid>.bin files beside it.
The .bin files are filler bytes: the app's cipher stand-in decodes nothing.
Run from anywhere: python3 stubs/zip-src/make_zips.py
"""
import hashlib
import json
import os
import struct
import zipfile
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(os.path.dirname(HERE))
JSON_FILES = ["bundle.json", "banner.json", "category.json", "pictures.json", "theme.json", "daily.json"]


def png(rgb, size=16):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    row = b"\x00" + bytes(rgb) * size
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * size, 9)) + chunk(b"IEND", b""))


def colour(uuid, shift=0):
    h = hashlib.md5(uuid.encode()).digest()
    return [(h[i] + shift) % 256 for i in range(3)]


def write_zip(path, entries):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with zipfile.ZipFile(path, "w", zipfile.ZIP_DEFLATED) as z:
        for name, data in entries:
            info = zipfile.ZipInfo(name, date_time=(2024, 6, 1, 0, 0, 0))
            info.compress_type = zipfile.ZIP_DEFLATED
            z.writestr(info, data)


def json_entries(folder):
    return [(name, open(os.path.join(folder, name), "rb").read()) for name in JSON_FILES]


def pictures(folder):
    return json.load(open(os.path.join(folder, "pictures.json")))


shipped = os.path.join(HERE, "shipped")
write_zip(os.path.join(ROOT, "src/main/assets/shipped/pic.zip"),
          json_entries(shipped) + [(p["Art_complete_preview_l"], png(colour(p["Uuid"])))
                                   for p in pictures(shipped)])

server = os.path.join(HERE, "server")
content = os.path.join(ROOT, "stubs/content")
write_zip(os.path.join(content, "pic.zip"), json_entries(server))
for p in pictures(server):
    open(os.path.join(content, p["Art_complete_preview_l"]), "wb").write(png(colour(p["Uuid"])))
    open(os.path.join(content, p["Art_cover_preview_l"]), "wb").write(png(colour(p["Uuid"], 64)))
    open(os.path.join(content, p["Art_data"]), "wb").write(hashlib.sha256(p["Uuid"].encode()).digest() * 2)
