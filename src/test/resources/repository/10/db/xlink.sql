-- Tables and a function of the iXlink tests (database x4test)
DROP TABLE IF EXISTS item;
CREATE TABLE item (id INTEGER PRIMARY KEY, name VARCHAR(40), price NUMERIC(8,2), created DATE);
INSERT INTO item VALUES (1, 'Screw', 0.10, '2024-01-15'), (2, 'Washer', 0.05, '2024-01-20'), (3, 'Nail', 0.02, '2024-01-25');
DROP TABLE IF EXISTS page_log;
CREATE TABLE page_log (page INTEGER);
CREATE OR REPLACE FUNCTION item_stats(IN prefix VARCHAR, OUT n INTEGER, OUT total NUMERIC) AS $$
	SELECT count(*)::integer, sum(price) FROM item WHERE name LIKE prefix
$$ LANGUAGE sql;
