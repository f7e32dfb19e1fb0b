-- Sample content of the 1.0 version's tables (schema
-- 001_com/src/main/resources/com/eltelor/dts/db/dts10-schema.sql): a small hierarchy, a role,
-- two code systems to translate between, an index search and an inherited property.
INSERT INTO concept_name VALUES (1, 'Disease');
INSERT INTO concept_name VALUES (2, 'Infection');
INSERT INTO concept_name VALUES (3, 'Viral Infection');
INSERT INTO concept_name VALUES (4, 'Bacterial Infection');
INSERT INTO concept_name VALUES (5, 'Anatomic Site');
INSERT INTO concept_name VALUES (6, 'Lung');
INSERT INTO concept_name VALUES (7, 'Pneumonia');
INSERT INTO direct_sups VALUES (1, 0);
INSERT INTO direct_sups VALUES (5, 0);
INSERT INTO direct_sups VALUES (2, 1);
INSERT INTO direct_sups VALUES (3, 2);
INSERT INTO direct_sups VALUES (4, 2);
INSERT INTO direct_sups VALUES (7, 2);
INSERT INTO direct_sups VALUES (6, 5);
INSERT INTO role_name VALUES (101, 'has_site');
INSERT INTO defining_role_con VALUES (7, 101, 6);
INSERT INTO complete_role_con VALUES (7, 101, 6);
INSERT INTO property_name VALUES (201, 'Synonym');
INSERT INTO property_name VALUES (203, 'Category');
INSERT INTO property_name VALUES (204, 'UMLS_CODE');
INSERT INTO property_name VALUES (205, 'SNOMED_CODE');
INSERT INTO defining_property_str VALUES (2, 201, 'Infectious Disease');
INSERT INTO defining_property_str VALUES (3, 201, 'Virus Infection');
INSERT INTO defining_property_str VALUES (7, 201, 'Lung Infection');
INSERT INTO defining_property_str VALUES (1, 203, 'Clinical');
INSERT INTO defining_property_str VALUES (7, 204, 'C0032285');
INSERT INTO defining_property_str VALUES (7, 205, 'C-52000');
INSERT INTO defining_property_str VALUES (3, 204, 'C0042769');
INSERT INTO defining_property_str VALUES (3, 205, 'C-52C01');
INSERT INTO search_index_spec VALUES (1, 'Infection Synonyms', 'Synonym', NULL, 'Infection', NULL);
INSERT INTO inherit_props_spec VALUES ('Category', NULL, 'T');
