-- Sample silos for term matching (MatchServer, MatchQuery): "Concept Names" indexes the name of
-- every concept, "Concept Properties" the value of every indexable concept property. Run after
-- the concepts are in the database (keys of the second silo start at 1000000001); run again after
-- DELETE FROM MATCH_DB and DELETE FROM MATCH_SPEC to rebuild.
INSERT INTO MATCH_SPEC (SPEC_ID, SPEC_NAME) VALUES (1, 'Concept Names');
INSERT INTO MATCH_SPEC (SPEC_ID, SPEC_NAME) VALUES (2, 'Concept Properties');
INSERT INTO MATCH_DB (KEY_NUM, SPEC_ID, TERM, GID)
  SELECT ROW_NUMBER() OVER (ORDER BY CONCEPT_GID), 1, NAME, CONCEPT_GID FROM DTS_CONCEPT WHERE NAME IS NOT NULL;
INSERT INTO MATCH_DB (KEY_NUM, SPEC_ID, TERM, GID)
  SELECT 1000000000 + ROW_NUMBER() OVER (ORDER BY CONCEPT_PROPERTY_IID), 2, VALUE, CONCEPT_GID
  FROM DTS_INDEXABLE_CONCEPT_PROPERTY WHERE VALUE IS NOT NULL;
