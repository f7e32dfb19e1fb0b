-- Addition to kb/dts21-sample.sql for the programs of 001_com, run after it: the property type
-- that the HL7 order and result translations look for (HL7QueryServer, HL7QueryServerRegress),
-- and the concept "2.1.75417" with the facets that RemoteKB's first query reads (KrepCmtTest,
-- KrepCmtTest2, KrepCmtTest3).
INSERT INTO dl_property_def VALUES (206, 206, 'Lab_Component', 'P6', 0, 'F');
INSERT INTO dl_property_def VALUES (207, 207, 'Display_Name', 'P7', 0, 'F');
INSERT INTO dl_property_def VALUES (208, 208, 'Orderable', 'P8', 0, 'F');
INSERT INTO dl_property_def VALUES (209, 209, 'Displayable', 'P9', 0, 'F');
INSERT INTO dl_concept VALUES (9, 9, '2.1.75417', 'C9', 1, 1);
INSERT INTO dl_defining_concept VALUES (9, 3);
INSERT INTO direct_sups VALUES (9, 3);
INSERT INTO dl_property_str VALUES (9, 201, 'Flu');
INSERT INTO dl_property_str VALUES (9, 201, 'Grippe');
INSERT INTO dl_property_str VALUES (9, 207, 'Influenza');
INSERT INTO dl_property_str VALUES (9, 208, 'T');
INSERT INTO dl_property_str VALUES (9, 209, 'T');
