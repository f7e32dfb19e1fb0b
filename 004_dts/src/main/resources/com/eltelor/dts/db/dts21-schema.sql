-- Tables of the older version (004_dts): DtsDb2_1, LinkDb, LocalPropertyDb, DbAdmin2_1 and the
-- Ontylog term editor importer/exporter, in Oracle SQL that H2's Oracle mode runs.
-- DbAdmin2_1 builds direct_sups_plus, ss1, ns1 and search_index from these.
-- Run on a database of its own after DTSDbCreate (the DTS_* tables the db classes' bases use):
-- the views that database makes under the names of the older tables give way to the tables.
-- user_tables and user_tab_columns: the Oracle catalog views DbAdmin2_1 asks, over H2's catalog.

DROP VIEW IF EXISTS dl_concept;
DROP VIEW IF EXISTS dl_role_def;
DROP VIEW IF EXISTS dl_property_def;
DROP VIEW IF EXISTS direct_sups;
DROP VIEW IF EXISTS ss1;

CREATE VIEW IF NOT EXISTS user_tables AS
  SELECT table_name FROM information_schema.tables WHERE table_schema = SCHEMA();
CREATE VIEW IF NOT EXISTS user_tab_columns AS
  SELECT table_name, column_name FROM information_schema.columns WHERE table_schema = SCHEMA();

-- content: namespaces, kinds, concepts (gid = id in one namespace), the stated hierarchy and roles
CREATE TABLE dl_namespace (gid INTEGER, id INTEGER, name VARCHAR2(255), code VARCHAR2(64));
CREATE TABLE dl_kind (gid INTEGER, id INTEGER, name VARCHAR2(255), code VARCHAR2(64), namespace_id INTEGER, classified INTEGER);
CREATE TABLE dl_concept (gid INTEGER, id INTEGER, name VARCHAR2(255), code VARCHAR2(64), namespace_id INTEGER, kind_gid INTEGER);
CREATE TABLE dl_defining_concept (con_gid INTEGER, sup_gid INTEGER);
CREATE TABLE dl_role_def (gid INTEGER, id INTEGER, name VARCHAR2(255), code VARCHAR2(64));
CREATE TABLE dl_defining_role (con_gid INTEGER, role_gid INTEGER, value_gid INTEGER);
-- classified form: direct superconcepts (sup 0 above the roots) and all roles of each concept, by id
CREATE TABLE direct_sups (con INTEGER, sup INTEGER);
CREATE TABLE complete_role_con (con INTEGER, role INTEGER, val INTEGER);
-- classification errors; any row makes DbAdmin2_1 ask before it runs
CREATE TABLE eqs (con INTEGER);
CREATE TABLE cycles (con INTEGER);
CREATE TABLE dl_kind_errors (kind_gid INTEGER);

-- properties; rng_gid 0 string, 1 long string, 2 real long string
CREATE TABLE dl_property_def (gid INTEGER, id INTEGER, name VARCHAR2(255), code VARCHAR2(64), rng_gid INTEGER, contains_index CHAR(1));
CREATE TABLE dl_property_str (con_gid INTEGER, prop_gid INTEGER, value VARCHAR2(4000));
CREATE TABLE dl_long_property_str (con_gid INTEGER, prop_gid INTEGER, value VARCHAR2(4000));
CREATE TABLE dl_real_long_property_str (con_gid INTEGER, prop_gid INTEGER, value BLOB);

-- index searches (search_index built from search_index_spec) and inherited properties
CREATE TABLE search_index_spec (id INTEGER, name VARCHAR2(255), property_name VARCHAR2(255), property_id INTEGER, concept_name VARCHAR2(255), concept_id INTEGER);
CREATE TABLE inherit_props_spec (property_name VARCHAR2(255), property_id INTEGER, single_p CHAR(1));

-- links and local properties (LinkServer, LocalPropertyServer)
CREATE TABLE dl_link_def (id INTEGER, code VARCHAR2(64), name VARCHAR2(255), name_upper VARCHAR2(255));
CREATE SEQUENCE dl_link_def_seq START WITH 1000;
CREATE TABLE dl_link_concept (link_def_id INTEGER, from_con_gid INTEGER, to_con_gid INTEGER);
CREATE TABLE dl_local_property_def (id INTEGER, gid INTEGER, code VARCHAR2(64), name VARCHAR2(255), namespace_id INTEGER, rng_gid INTEGER, contains_index CHAR(1));
CREATE SEQUENCE dl_local_property_def_seq START WITH 1000;
CREATE TABLE dl_local_property_str (con_gid INTEGER, prop_gid INTEGER, value VARCHAR2(4000));
CREATE TABLE dl_long_local_property_str (con_gid INTEGER, prop_gid INTEGER, value VARCHAR2(4000));
CREATE TABLE dl_real_long_local_prop_str (con_gid INTEGER, prop_gid INTEGER, value BLOB);

-- import tables of the Ontylog term editor importer (references by name, id or code)
CREATE TABLE dl_import_link_def (id INTEGER, code VARCHAR2(64), name VARCHAR2(255));
CREATE TABLE dl_import_link_concept (link_ref VARCHAR2(255), from_con_ref VARCHAR2(255), to_con_ref VARCHAR2(255));
CREATE TABLE dl_import_local_property_def (id INTEGER, code VARCHAR2(64), name VARCHAR2(255), namespace_ref VARCHAR2(255), range_ref VARCHAR2(64), contains_index CHAR(1));
CREATE TABLE dl_import_local_property (con_ref VARCHAR2(255), prop_ref VARCHAR2(255), value_ref VARCHAR2(4000), namespace_ref VARCHAR2(255));
CREATE TABLE dl_import_long_local_property (con_ref VARCHAR2(255), prop_ref VARCHAR2(255), value_ref VARCHAR2(4000), namespace_ref VARCHAR2(255));
CREATE TABLE dl_imp_real_long_local_prop (con_ref VARCHAR2(255), prop_ref VARCHAR2(255), value_ref BLOB, namespace_ref VARCHAR2(255));
CREATE TABLE dl_import_errors (errtype VARCHAR2(64), tab VARCHAR2(64), col VARCHAR2(64), value VARCHAR2(4000));
CREATE TABLE status (label VARCHAR2(255), timestamp DATE);
