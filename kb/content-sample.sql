-- Sample content for the content tools (DbContentMgr): namespace "Demo" with two concepts,
-- a term and an association type linking the concepts, not yet published.
INSERT INTO DTS_NAMESPACE (id, name, code, namespace_type, authority_id, is_writeable, is_local, is_purged, is_fault_tolerant) VALUES (32770, 'Demo', 'D1', 'T', 1, 'T', 'T', 'F', 'T');
INSERT INTO DTS_CONCEPT (concept_gid, id, code, name, namespace_id, primitive) VALUES (70375186628609, 1, 'C1', 'Heart', 32770, 'T');
INSERT INTO DTS_CONCEPT (concept_gid, id, code, name, namespace_id, primitive) VALUES (70375186628610, 2, 'C2', 'Organ', 32770, 'T');
INSERT INTO DTS_TERM (term_gid, id, code, name, namespace_id) VALUES (70375186628611, 3, 'T3', 'cardiac', 32770);
INSERT INTO DTS_ASSOCIATION_TYPE (type_gid, id, code, name, namespace_id, inverse_name, purpose, connects) VALUES (70375186628612, 4, 'A4', 'part of', 32770, 'has part', 'A', 'C');
INSERT INTO DTS_CONCEPT_ASSOCIATION (association_iid, from_concept_gid, association_gid, to_concept_gid) VALUES (70375186628613, 70375186628609, 70375186628612, 70375186628610);
