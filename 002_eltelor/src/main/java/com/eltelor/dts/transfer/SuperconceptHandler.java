package com.eltelor.dts.transfer;

/**
 * Pushes a START entry holding the name, id, code and namespace id of each superconcept element,
 * as SubconceptHandler does for subconcept elements.
 */
public class SuperconceptHandler extends SubconceptHandler {
	static final String HANDLER_NAME = "superconcept";

	public SuperconceptHandler() {
		super(HANDLER_NAME);
	}
}
