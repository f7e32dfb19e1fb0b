-- Version v2 of the sample namespace "Demo" (kb/content-sample.sql, published and imported as v1):
-- a concept, a term and an association more in the master, not yet published, and version v2 in the
-- staging schema STAGE, whose DTS_VERSION ConfigFileGenerator reads for a diff's new version.
INSERT INTO DTS_CONCEPT (concept_gid, id, code, name, namespace_id, primitive) VALUES (70375186628614, 5, 'C5', 'Lung', 32770, 'T');
INSERT INTO DTS_TERM (term_gid, id, code, name, namespace_id) VALUES (70375186628615, 6, 'T6', 'pulmonary', 32770);
INSERT INTO DTS_CONCEPT_ASSOCIATION (association_iid, from_concept_gid, association_gid, to_concept_gid) VALUES (70375186628616, 70375186628614, 70375186628612, 70375186628610);
CREATE SCHEMA STAGE;
CREATE TABLE STAGE.DTS_VERSION AS SELECT * FROM DTS_VERSION WHERE namespace_id = 32770;
INSERT INTO STAGE.DTS_VERSION (gid, id, name, namespace_id) VALUES (0, 2, 'v2', 32770);
