-- MariaDB schema: sudo mariadb < db/mariadb.sql
CREATE DATABASE IF NOT EXISTS vitrek;
CREATE USER IF NOT EXISTS 'ultra'@'localhost' IDENTIFIED BY 'DB_PASSWORD';
CREATE USER IF NOT EXISTS 'ultra'@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD';
GRANT ALL PRIVILEGES ON vitrek.* TO 'ultra'@'localhost';
GRANT ALL PRIVILEGES ON vitrek.* TO 'ultra'@'127.0.0.1';
USE vitrek;

CREATE TABLE IF NOT EXISTS system_configuration (
	name VARCHAR(255) PRIMARY KEY,
	settings TEXT
);

CREATE TABLE IF NOT EXISTS test_sequences (
	name VARCHAR(255) PRIMARY KEY,
	series VARCHAR(16),
	settings TEXT
);

CREATE TABLE IF NOT EXISTS test_steps (
	id INT AUTO_INCREMENT PRIMARY KEY,
	sequence VARCHAR(255),
	step_num INT,
	type VARCHAR(32),
	settings TEXT,
	image LONGBLOB
);

CREATE TABLE IF NOT EXISTS model_map (
	model VARCHAR(255) PRIMARY KEY,
	sequence VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS access_levels (
	name VARCHAR(64) PRIMARY KEY,
	create_edit_configuration INT,
	select_configuration INT,
	test_communications INT
);
INSERT IGNORE INTO access_levels VALUES ('Administrator', 1, 1, 1), ('Operator', 0, 0, 1);

CREATE TABLE IF NOT EXISTS users (
	id INT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(64) CHARACTER SET utf8mb4 COLLATE utf8mb4_nopad_bin UNIQUE,	-- names and passwords compare exactly (trailing spaces too), as on SQLite
	password VARCHAR(255) CHARACTER SET utf8mb4 COLLATE utf8mb4_nopad_bin,
	level VARCHAR(64),
	default_configuration VARCHAR(255),
	default_sequence VARCHAR(255)
);
INSERT IGNORE INTO users VALUES (1, 'admin', 'admin', 'Administrator', '', '');

-- instrument keys start at id 2: id 1 is kept for the trial marker that an installer writes
CREATE TABLE IF NOT EXISTS tester_keys (
	id INT AUTO_INCREMENT PRIMARY KEY,
	ikey TEXT
) AUTO_INCREMENT = 2;
