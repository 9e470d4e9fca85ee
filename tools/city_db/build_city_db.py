#!/usr/bin/env python3
"""Builds ../../src/main/assets/city_db.zip (city.db) from cities.txt.

The schema is what app.calendar.db.CityDatabase queries: table domestic (and an empty
international table for its international look-ups). Run: python3 build_city_db.py
"""
import os
import sqlite3
import tempfile
import zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
ASSET = os.path.join(HERE, "..", "..", "src", "main", "assets", "city_db.zip")


def main():
    rows = []
    with open(os.path.join(HERE, "cities.txt"), encoding="utf-8") as f:
        for line in f:
            line = line.rstrip("\n")
            if line and not line.startswith("#"):
                rows.append(line.split("\t"))
    with tempfile.TemporaryDirectory() as tmp:
        path = os.path.join(tmp, "city.db")
        db = sqlite3.connect(path)
        db.execute("CREATE TABLE android_metadata (locale TEXT)")
        db.execute("INSERT INTO android_metadata VALUES ('zh_CN')")
        db.execute("CREATE TABLE domestic (_id INTEGER PRIMARY KEY AUTOINCREMENT, cityId TEXT, type TEXT,"
                   " cityZh TEXT, cityPy TEXT, simplePy TEXT, leaderZh TEXT, provinceZh TEXT,"
                   " countryZh TEXT, countryEn TEXT)")
        db.execute("CREATE TABLE international (_id INTEGER PRIMARY KEY AUTOINCREMENT, cityId TEXT, type TEXT,"
                   " cityZh TEXT, cityPy TEXT, countryZh TEXT, countryEn TEXT, continent TEXT)")
        db.executemany("INSERT INTO domestic (cityId, type, cityZh, cityPy, simplePy, leaderZh, provinceZh,"
                       " countryZh, countryEn) VALUES (?, ?, ?, ?, ?, ?, ?, '中国', 'China')", rows)
        db.commit()
        db.close()
        with zipfile.ZipFile(ASSET, "w", zipfile.ZIP_DEFLATED) as z:
            z.write(path, "city.db")


if __name__ == "__main__":
    main()
