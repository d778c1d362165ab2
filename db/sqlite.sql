-- SQLite schema: sqlite3 <file> < db/sqlite.sql, then put the file's path in db_path.ini
CREATE TABLE IF NOT EXISTS system_configuration (
	name TEXT PRIMARY KEY,
	settings TEXT
);

CREATE TABLE IF NOT EXISTS test_sequences (
	name TEXT PRIMARY KEY,
	series TEXT,
	settings TEXT
);

CREATE TABLE IF NOT EXISTS test_steps (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	sequence TEXT,
	step_num INTEGER,
	type TEXT,
	settings TEXT,
	image BLOB
);

CREATE TABLE IF NOT EXISTS model_map (
	model TEXT PRIMARY KEY,
	sequence TEXT
);
