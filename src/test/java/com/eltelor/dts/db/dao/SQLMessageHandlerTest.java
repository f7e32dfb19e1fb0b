/*
 * Builds an oracle data access object over a default configuration and hands its
 * handleSQLException an SQLException that carries an Oracle error text and a vendor code. Each
 * test expects a DTSValidationException and compares its message.
 */
package com.eltelor.dts.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.eltelor.dts.common.DTSValidationException;
import com.eltelor.dts.db.config.DTSDBConfig;

import java.sql.SQLException;

import org.junit.Test;

/**
 * Job: the oracle data access turns a unique and a foreign-key violation into the messages
 * of SQLMessageHandler's two map files; a constraint not in a map gets the default message.
 */
public class SQLMessageHandlerTest
{
	private final DTSOracleGeneralDAO dao = new DTSOracleGeneralDAO(new DTSDBConfig());

	private String message(String oracleMessage, int code) throws Exception
	{
		try {
			// The constraint name sits in parentheses in the Oracle text; the vendor code matches
			// that text, 1 for the unique case and 2291 for the parent-key case.
			dao.handleSQLException(new SQLException(oracleMessage, "23000", code));
			fail("no validation message for " + oracleMessage);
			// Never reached, because fail throws, but the compiler still needs a return on this
			// path.
			return null;
		} catch (DTSValidationException e) {
			return e.getMessage();
		}
	}

	@Test
	public void uniqueViolationGivesItsMappedMessage() throws Exception
	{
		assertEquals("A namespace already exists in the knowledgebase for the given id.\nPlease use a different namespace id.",
			message("ORA-00001: unique constraint (DTS.DTS_NAMESPACE_PK) violated", 1));
	}

	@Test
	public void foreignKeyViolationGivesItsMappedMessage() throws Exception
	{
		assertEquals("Can not add, modify, or delete the concept. The namespace has been deleted from the knowledgebase.",
			message("ORA-02291: integrity constraint (DTS.DTS_CONCEPT_NAMESPACE_FK) violated - parent key not found", 2291));
	}

	@Test
	public void unmappedConstraintGivesTheDefaultMessage() throws Exception
	{
		// NO_SUCH_PK is in neither map, so the default constant is expected.
		assertEquals(SQLMessageHandler.UNIQUE_CONST_MESSAGE_DEFAULT,
			message("ORA-00001: unique constraint (DTS.NO_SUCH_PK) violated", 1));
	}
}
