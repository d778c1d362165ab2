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

CREATE TABLE IF NOT EXISTS access_levels (
	name TEXT PRIMARY KEY,
	create_edit_configuration INTEGER,
	select_configuration INTEGER,
	test_communications INTEGER
);
INSERT OR IGNORE INTO access_levels VALUES ('Administrator', 1, 1, 1), ('Operator', 0, 0, 1);

CREATE TABLE IF NOT EXISTS users (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	name TEXT UNIQUE,
	password TEXT,
	level TEXT,
	default_configuration TEXT,
	default_sequence TEXT
);
INSERT OR IGNORE INTO users VALUES (1, 'admin', 'admin', 'Administrator', '', '');

-- instrument keys start at id 2: id 1 is kept for the trial marker that an installer writes
CREATE TABLE IF NOT EXISTS tester_keys (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	ikey TEXT
);
INSERT OR IGNORE INTO sqlite_sequence (name, seq) SELECT 'tester_keys', 1
	WHERE NOT EXISTS (SELECT 1 FROM sqlite_sequence WHERE name = 'tester_keys');
