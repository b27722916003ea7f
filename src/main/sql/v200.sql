-- Database v200: the paper catalogue that p012 reads
CREATE TABLE IF NOT EXISTS serverid (name VARCHAR(255) NOT NULL);
CREATE TABLE IF NOT EXISTS textbook (
  name VARCHAR(255) NOT NULL,
  src VARCHAR(255) NOT NULL,
  classtype VARCHAR(64),
  grade VARCHAR(64),
  subject VARCHAR(64),
  publisher VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS class (name VARCHAR(64) NOT NULL);
CREATE TABLE IF NOT EXISTS publisher (name VARCHAR(64) NOT NULL);
CREATE TABLE IF NOT EXISTS subject (name VARCHAR(64) NOT NULL);
