-- SQLite schema: sqlite3 <file> < db/sqlite.sql, then put the file's path in db_path.ini
CREATE TABLE IF NOT EXISTS system_configuration (
	name TEXT PRIMARY KEY,
	settings TEXT
);
