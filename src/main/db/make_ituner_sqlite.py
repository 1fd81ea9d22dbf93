#!/usr/bin/env python3
"""Builds src/main/assets/ituner.sqlite from ituner.sql (run from any directory)."""
import os
import sqlite3

here = os.path.dirname(os.path.abspath(__file__))
out = os.path.join(here, '..', 'assets', 'ituner.sqlite')
if os.path.exists(out):
    os.remove(out)
with open(os.path.join(here, 'ituner.sql')) as f:
    sql = f.read()
db = sqlite3.connect(out)
db.executescript(sql)
db.commit()
db.execute('VACUUM')
db.close()
