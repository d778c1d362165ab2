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
