-- Tables WOMArchive2 copies: the same in the database of java:/WOM_DS (read) and of java:/WOM_DS2 (written).
-- A car whose offer expired more than three months ago is copied with the rows of the other tables that name it.
CREATE TABLE car (
	car_id INTEGER PRIMARY KEY,
	offer_expiration TIMESTAMP
);
CREATE TABLE sf_car (car_id INTEGER NOT NULL);
CREATE TABLE buyer_car (car_id INTEGER NOT NULL);
CREATE TABLE equipment_car (car_id INTEGER NOT NULL);
CREATE TABLE offer (car_id INTEGER NOT NULL);
