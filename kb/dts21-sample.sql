-- Sample content for the older version's tables (004_dts, schema
-- 004_dts/src/main/resources/com/eltelor/dts/db/dts21-schema.sql): one namespace, a small
-- classified hierarchy, a role, properties, two code systems to translate between and a silo
-- of the concept names for match searches.
INSERT INTO dl_namespace VALUES (1, 1, 'Sample', 'SMP');
INSERT INTO dl_kind VALUES (1, 1, 'Sample Kind', 'K1', 1, 1);
INSERT INTO dl_concept VALUES (1, 1, 'Disease', 'C1', 1, 1);
INSERT INTO dl_concept VALUES (2, 2, 'Infection', 'C2', 1, 1);
INSERT INTO dl_concept VALUES (3, 3, 'Viral Infection', 'C3', 1, 1);
INSERT INTO dl_concept VALUES (4, 4, 'Bacterial Infection', 'C4', 1, 1);
INSERT INTO dl_concept VALUES (5, 5, 'Anatomic Site', 'C5', 1, 1);
INSERT INTO dl_concept VALUES (6, 6, 'Lung', 'C6', 1, 1);
INSERT INTO dl_concept VALUES (7, 7, 'Pneumonia', 'C7', 1, 1);
INSERT INTO dl_concept VALUES (8, 8, 'Asthma attack', 'C8', 1, 1);
INSERT INTO dl_defining_concept VALUES (2, 1);
INSERT INTO dl_defining_concept VALUES (3, 2);
INSERT INTO dl_defining_concept VALUES (4, 2);
INSERT INTO dl_defining_concept VALUES (6, 5);
INSERT INTO dl_defining_concept VALUES (7, 2);
INSERT INTO dl_defining_concept VALUES (8, 1);
INSERT INTO direct_sups SELECT con_gid, sup_gid FROM dl_defining_concept;
INSERT INTO direct_sups VALUES (1, 0);
INSERT INTO direct_sups VALUES (5, 0);
INSERT INTO dl_role_def VALUES (101, 101, 'has_site', 'R1');
INSERT INTO dl_defining_role VALUES (7, 101, 6);
INSERT INTO complete_role_con VALUES (7, 101, 6);
INSERT INTO dl_property_def VALUES (201, 201, 'Synonym', 'P1', 0, 'T');
INSERT INTO dl_property_def VALUES (202, 202, 'Definition', 'P2', 1, 'F');
INSERT INTO dl_property_def VALUES (203, 203, 'Category', 'P3', 0, 'F');
INSERT INTO dl_property_def VALUES (204, 204, 'UMLS_CODE', 'P4', 0, 'F');
INSERT INTO dl_property_def VALUES (205, 205, 'SNOMED_CODE', 'P5', 0, 'F');
INSERT INTO dl_property_str VALUES (2, 201, 'Infectious Disease');
INSERT INTO dl_property_str VALUES (3, 201, 'Virus Infection');
INSERT INTO dl_property_str VALUES (7, 201, 'Lung Infection');
INSERT INTO dl_property_str VALUES (1, 203, 'Clinical');
INSERT INTO dl_property_str VALUES (7, 204, 'C0032285');
INSERT INTO dl_property_str VALUES (7, 205, 'C-52000');
INSERT INTO dl_property_str VALUES (3, 204, 'C0042769');
INSERT INTO dl_property_str VALUES (3, 205, 'C-52C01');
INSERT INTO dl_long_property_str VALUES (1, 202, 'A disorder of a structure or function of the body.');
INSERT INTO search_index_spec VALUES (1, 'Infection Synonyms', 'Synonym', NULL, 'Infection', NULL);
INSERT INTO inherit_props_spec VALUES ('Category', NULL, 'T');
INSERT INTO MATCH_SPEC (SPEC_ID, SPEC_NAME) VALUES (1, 'Concept Names');
INSERT INTO MATCH_DB (KEY_NUM, SPEC_ID, TERM, GID) SELECT gid, 1, name, gid FROM dl_concept;
