/*
 * Keeps one shared handler instance per XML tag name in a static map filled when the class loads,
 * so every parse of a given tag reuses the same handler object. Several tags map to one instance,
 * for example dtsConcept and dtsConcepts, or namespace, contentversion and authority, so that
 * handler sees all of those elements. Handlers find the handler for a child element through
 * getHandler, and addHandler can swap an entry.
 */
package com.eltelor.dts.transfer;

import java.util.HashMap;
import java.util.Map;

// singleton
// map xml tag names to their handlers
public class DTSHandlerFactory {		
	private static Map handlerMap = new HashMap();

	static {
		// map xml tag to the handler
		handlerMap.put("roleType", new RoleTypeHandler());
		handlerMap.put("associationType", new AssociationTypeHandler());
		handlerMap.put("qualifierType", new QualifierTypeHandler());
		OntylogConceptHandler conceptHandler = new OntylogConceptHandler();
		handlerMap.put("dtsConcept", conceptHandler);
		handlerMap.put("dtsConcepts", conceptHandler);	
		handlerMap.put("term", new TermHandler());						
		handlerMap.put("superconcept", new SuperconceptHandler());
		handlerMap.put("subconcept", new SubconceptHandler());
		handlerMap.put("role", new RoleHandler());		
		handlerMap.put("navContext", new OntylogNavContextHandler());
		handlerMap.put("primitive", new PrimitiveHandler());
		handlerMap.put("kind", new KindHandler());
		handlerMap.put(DefinedParentHandler.HANDLER_NAME, new DefinedParentHandler());
		handlerMap.put(DefinedRoleHandler.HANDLER_NAME, new DefinedRoleHandler());
		handlerMap.put("roleMod", new RoleModifierHandler());
		handlerMap.put("roleGroup", new RoleGroupHandler());
		NamespaceHandler namespaceHandler = new NamespaceHandler();
		handlerMap.put("namespace", namespaceHandler);
		handlerMap.put("contentversion", namespaceHandler);
		handlerMap.put("authority", namespaceHandler);
		handlerMap.put(PropertyTypeHandler.HANDLER_NAME, new PropertyTypeHandler());
		PropertyHandler propertyHandler = new PropertyHandler();
		handlerMap.put(PropertyHandler.HANDLER_NAME, propertyHandler);
		handlerMap.put(PropertyHandler.VALUE_HANDLER_NAME, propertyHandler);
		// Same key as an earlier put, so this instance replaces the one registered before it.
		handlerMap.put("qualifierType", new QualifierTypeHandler());
		QualifierHandler qualifHandler = new QualifierHandler();
		handlerMap.put(QualifierHandler.HANDLER_NAME, qualifHandler);
		handlerMap.put(QualifierHandler.VALUE_HANDLER_NAME, qualifHandler);
		CommonResultHandler commonHandler = new CommonResultHandler();
		handlerMap.put("null", commonHandler);
		handlerMap.put("boolean", commonHandler);
		handlerMap.put(ConceptAssociationHandler.HANDLER_NAME, new ConceptAssociationHandler());
		handlerMap.put(TermAssociationHandler.HANDLER_NAME, new TermAssociationHandler());
		handlerMap.put("synonym", new SynonymHandler());
		// match and pre-coordination history
		MatchHandler matchHandler = new MatchHandler();
		handlerMap.put(MatchHandler.HANDLER_NAME, matchHandler);
		handlerMap.put(MatchHandler.PT, matchHandler);
		handlerMap.put(NavContextHandler.NAV_HANDLER_NAME, new NavContextHandler());
		// Constructing the handlers here runs their constructors, which build each one's DTD
		// catalog, once at class load.
		handlerMap.put(CycleErrorHandler.HANDLER_NAME, new CycleErrorHandler());
		handlerMap.put("eqError", new EqErrorHandler());
	}
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private DTSHandlerFactory() {		
	}

	// returns a handler for a specific object
	static public synchronized DTSSaxHandler getHandler(String handler) {
		// Returns null for an unregistered name; delegateEvent then ignores the element, while
		// getObject throws an XMLException.
		return (DTSSaxHandler)handlerMap.get(handler);
	}

	// adds handlers to the factory
	// can be used to change a behavior of certain handler
	static void addHandler(String name, DTSSaxHandler handler) {
		// An existing name is overwritten; unlike getHandler, this is not synchronized.
		handlerMap.put(name, handler);
	}			
}
