-- Schema of the app's database kamailio: the tables and columns its SQL names
CREATE DATABASE IF NOT EXISTS kamailio;
USE kamailio;

CREATE TABLE IF NOT EXISTS subscriber
(
	username VARCHAR(64) PRIMARY KEY,
	domain VARCHAR(128),
	password VARCHAR(128),
	email_address VARCHAR(128),
	ha1 VARCHAR(128),
	ha1b VARCHAR(128),
	rpid VARCHAR(64),
	loggedin INT,
	first_name VARCHAR(64),
	last_name VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS Station
(
	station_id VARCHAR(64),
	station_host VARCHAR(128)
);
