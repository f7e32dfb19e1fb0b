-- Sample content for DbAdmin: a local namespace "Sample" with a published version 1,
-- one concept parent link and one role type in that version's archive rows, and two kinds
-- (concepts that are their own kind, as a content load writes them; the first is the role
-- type's domain and range kind). Kinds come only from content: no client call makes one.
INSERT INTO DTS_NAMESPACE (id, name, code, namespace_type, authority_id, is_writeable, is_local, is_purged, is_fault_tolerant) VALUES (32769, 'Sample', 'S1', 'O', 1, 'T', 'T', 'F', 'T');
INSERT INTO DTS_VERSION (gid, id, name, namespace_id, release_date) VALUES (70373039144959, 2147483647, 'NOT_RETIRED', 32769, DATE '2099-12-31');
INSERT INTO DTS_VERSION (gid, id, name, namespace_id, release_date) VALUES (70370891661313, 1, 'v1', 32769, DATE '2026-01-01');
INSERT INTO DTS_DIRECT_SUPS_ARCHIVE (archive_iid, version_in, version_out, concept_gid, superconcept_gid, namespace_id) VALUES (1, 70370891661313, 70373039144959, 70370891661315, 70370891661314, 32769);
INSERT INTO DTS_ROLE_TYPE_ARCHIVE (archive_iid, version_in, version_out, type_gid, id, code, name, namespace_id, domain_kind_gid, range_kind_gid, right_identity_gid, parent_gid) VALUES (2, 70370891661313, 70373039144959, 70370891661316, 4, 'R4', 'has part', 32769, 70370891661317, 70370891661317, NULL, NULL);
INSERT INTO DTS_CONCEPT (concept_gid, id, code, name, namespace_id, kind_gid, primitive, value_u) VALUES (70370891661317, 5, 'C5', 'Body structure', 32769, 70370891661317, 'T', 'BODY STRUCTURE');
INSERT INTO DTS_CONCEPT (concept_gid, id, code, name, namespace_id, kind_gid, primitive, value_u) VALUES (70370891661318, 6, 'C6', 'Clinical finding', 32769, 70370891661318, 'T', 'CLINICAL FINDING');
