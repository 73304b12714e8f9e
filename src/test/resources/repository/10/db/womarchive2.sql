-- Cars of the WOMArchive2 test (database x4test): 1 and 3 expired more than three months ago, 2 not
INSERT INTO car VALUES (1, now() - interval '1 year'), (2, now() + interval '1 month'), (3, now() - interval '4 months');
INSERT INTO sf_car VALUES (1);
INSERT INTO buyer_car VALUES (1), (2);
INSERT INTO equipment_car VALUES (1), (1), (3);
INSERT INTO offer VALUES (2), (3);
