#!/usr/bin/env python3
"""Builds ../../src/main/assets/dream_db.zip (dream.db) from dreams.txt.

The schema is the one com.ralrazo.database.DreamDatabase_Impl validates and its DAOs query:
tables dreams and category, user_version 1. Run: python3 build_dream_db.py
"""
import os
import sqlite3
import tempfile
import zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
ASSET = os.path.join(HERE, "..", "..", "src", "main", "assets", "dream_db.zip")


def main():
    categories, dreams = [], []
    with open(os.path.join(HERE, "dreams.txt"), encoding="utf-8") as f:
        for line in f:
            line = line.rstrip("\n")
            if not line or line.startswith("#"):
                continue
            kind, *fields = line.split("\t")
            (categories if kind == "C" else dreams).append([v if v != "" else None for v in fields])
    with tempfile.TemporaryDirectory() as tmp:
        path = os.path.join(tmp, "dream.db")
        db = sqlite3.connect(path)
        db.execute("CREATE TABLE android_metadata (locale TEXT)")
        db.execute("INSERT INTO android_metadata VALUES ('zh_CN')")
        db.execute("CREATE TABLE `dreams` (`id` INTEGER NOT NULL, `category1` INTEGER NOT NULL,"
                   " `category2` INTEGER NOT NULL, `name` TEXT, `content` TEXT, `recommend` INTEGER NOT NULL,"
                   " `sequence` INTEGER NOT NULL, `is_long` INTEGER NOT NULL, `dream_like_id` TEXT,"
                   " PRIMARY KEY(`id`))")
        db.execute("CREATE TABLE `category` (`id` INTEGER NOT NULL, `name` TEXT, `parent` INTEGER NOT NULL,"
                   " `namePy` TEXT, `sequence` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        db.executemany("INSERT INTO category (id, name, parent, namePy, sequence) VALUES (?, ?, ?, ?, ?)",
                       categories)
        db.executemany("INSERT INTO dreams (id, category1, category2, name, content, recommend, sequence,"
                       " is_long, dream_like_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", dreams)
        db.execute("PRAGMA user_version = 1")
        db.commit()
        db.close()
        with zipfile.ZipFile(ASSET, "w", zipfile.ZIP_DEFLATED) as z:
            z.write(path, "dream.db")


if __name__ == "__main__":
    main()
