-- Schema of the bundled catalog database src/main/assets/ituner.sqlite, in its plainest form:
-- the tables the entity and query classes read, the database version row that DatabaseManager
-- checks (1.50.0 = 1050000) and a server timestamp, so a fresh copy validates. Catalog rows
-- arrive with the database update from the backend. Rebuild with make_ituner_sqlite.py.
PRAGMA user_version = 1050000;

CREATE TABLE settings (key TEXT PRIMARY KEY NOT NULL, value TEXT);
CREATE TABLE country (id INTEGER PRIMARY KEY, name TEXT, code TEXT, show_in_list INTEGER);
CREATE TABLE state (id INTEGER PRIMARY KEY, name TEXT, country INTEGER);
CREATE TABLE city (id INTEGER PRIMARY KEY, name TEXT, state INTEGER, country INTEGER, latitude REAL, longitude REAL);
CREATE TABLE genre (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE radio (id INTEGER PRIMARY KEY, ord INTEGER, name TEXT, logo TEXT, hidden INTEGER, featured INTEGER,
                    premium INTEGER, regional_slug TEXT, website TEXT, logo_url TEXT, country INTEGER, status TEXT);
CREATE TABLE stream (id INTEGER PRIMARY KEY, radio INTEGER, url TEXT, position INTEGER, bitrate INTEGER, quality INTEGER, params TEXT);
CREATE TABLE radios_cities (id INTEGER PRIMARY KEY, radio INTEGER, city INTEGER, frequency TEXT);
CREATE TABLE radios_genres (id INTEGER PRIMARY KEY, radio INTEGER, genre INTEGER);
CREATE TABLE radio_list_detail (id INTEGER PRIMARY KEY, radio INTEGER, radio_list INTEGER, rank INTEGER);
CREATE TABLE user_selected_entities (id INTEGER NOT NULL, type INTEGER NOT NULL, subtype INTEGER NOT NULL,
                                     timestamp INTEGER, n_ord INTEGER, PRIMARY KEY (id, type, subtype));
CREATE TABLE podcasts (id INTEGER PRIMARY KEY, name TEXT, description TEXT, author TEXT, image_url TEXT);
-- Usage records kept on the device until they are sent with the statistics.
CREATE TABLE app_volume_change (id INTEGER PRIMARY KEY, start_date TEXT, start_volume REAL, end_volume REAL);
CREATE TABLE app_session (id INTEGER PRIMARY KEY, session_id TEXT, date TEXT, startup INTEGER, UNIQUE (session_id, startup));
CREATE TABLE app_song_event (id INTEGER PRIMARY KEY, radio INTEGER, song INTEGER, metadata TEXT, was_zapping INTEGER,
                             increased_volume INTEGER, start_date TEXT, end_date TEXT);
CREATE TABLE app_podcast_play (id INTEGER PRIMARY KEY, podcast INTEGER, episode INTEGER, time_played INTEGER, start_date TEXT,
                               end_date TEXT, success INTEGER);
CREATE TABLE app_radio_play (id INTEGER PRIMARY KEY, radio INTEGER, stream INTEGER, success INTEGER, start_date TEXT, end_date TEXT,
                             connecting_date TEXT, error_description TEXT, has_metadata INTEGER, source TEXT, song_title TEXT,
                             artist_name TEXT);

CREATE INDEX stream_radio ON stream (radio);
CREATE INDEX radios_cities_radio ON radios_cities (radio);
CREATE INDEX radios_genres_radio ON radios_genres (radio);

INSERT INTO settings (key, value) VALUES ('setting_key.database_version', '1.50.0');
INSERT INTO settings (key, value) VALUES ('setting_key.server_timestamp', '1');
