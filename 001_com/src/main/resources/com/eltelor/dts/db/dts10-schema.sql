-- Tables of the 1.0 version (001_com): DtsDb1_0 reads them, DbAdmin1_0 builds direct_sups_1,
-- the view direct_sups_plus, search_index, dps_copy and defining_property_str_n from them.
-- Oracle SQL that H2's Oracle mode runs; run on a database of its own.
-- user_tables: the Oracle catalog view DbAdmin1_0 asks, over H2's catalog.

CREATE VIEW IF NOT EXISTS user_tables AS
  SELECT table_name FROM information_schema.tables WHERE table_schema = SCHEMA();

-- concepts, property types and role types
CREATE TABLE concept_name (id INTEGER, name VARCHAR2(255));
CREATE TABLE property_name (id INTEGER, name VARCHAR2(255));
CREATE TABLE role_name (id INTEGER, name VARCHAR2(255));
-- direct superconcepts (sup 0 above the roots)
CREATE TABLE direct_sups (con INTEGER, sup INTEGER);
-- property values, stated roles and all roles of each concept
CREATE TABLE defining_property_str (con INTEGER, property INTEGER, val VARCHAR2(512));
CREATE TABLE defining_role_con (con INTEGER, role INTEGER, val INTEGER);
CREATE TABLE complete_role_con (con INTEGER, role INTEGER, val INTEGER);
-- index searches (search_index is built from search_index_spec) and inherited properties
CREATE TABLE search_index_spec (id INTEGER, name VARCHAR2(255), property_name VARCHAR2(255), property_id INTEGER, concept_name VARCHAR2(255), concept_id INTEGER);
CREATE TABLE inherit_props_spec (property_name VARCHAR2(255), property_id INTEGER, single_p CHAR(1));
