-- Sample content for DbAdmin: a local namespace "Sample" with a published version 1,
-- one concept parent link and one role type in that version's archive rows.
INSERT INTO DTS_NAMESPACE (id, name, code, namespace_type, authority_id, is_writeable, is_local, is_purged, is_fault_tolerant) VALUES (32769, 'Sample', 'S1', 'O', 1, 'T', 'T', 'F', 'T');
INSERT INTO DTS_VERSION (gid, id, name, namespace_id, release_date) VALUES (70373039144959, 2147483647, 'NOT_RETIRED', 32769, DATE '2099-12-31');
INSERT INTO DTS_VERSION (gid, id, name, namespace_id, release_date) VALUES (70370891661313, 1, 'v1', 32769, DATE '2026-01-01');
INSERT INTO DTS_DIRECT_SUPS_ARCHIVE (archive_iid, version_in, version_out, concept_gid, superconcept_gid, namespace_id) VALUES (1, 70370891661313, 70373039144959, 70370891661315, 70370891661314, 32769);
INSERT INTO DTS_ROLE_TYPE_ARCHIVE (archive_iid, version_in, version_out, type_gid, id, code, name, namespace_id, domain_kind_gid, range_kind_gid, right_identity_gid, parent_gid) VALUES (2, 70370891661313, 70373039144959, 70370891661316, 4, 'R4', 'has part', 32769, 70370891661317, 70370891661317, NULL, NULL);
