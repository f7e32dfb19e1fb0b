package com.eltelor.dts.client.events;

import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.DTSRole;
import com.eltelor.dts.client.concept.DTSConcept;
import com.eltelor.dts.client.term.Term;

/**
 * Event object for all changes to concepts.
 * The event includes the changed DTSConcept reference as
 * well as an instance which contains the change attribute.
 * The instance is a ConceptAttributeChange object
 * which may carry attribute types such as ConceptAssociation, DTSProperty,
 * Synonym, or DTSRole. The change types may be NEW, MODIFY, or DELETE.
 *
 * @see ConceptListener
 */
public class ConceptEvent extends DataChangeEvent {

	// store attribute change
	private ConceptAttributeChange attributeChange;

	/** Constructor to initialize required ConceptEvent parameters
	*
	*  @param source        source object where the ConceptEvent was created
	*  @param concept       concept object the ConceptEvent relates to
	*  @param eventType     the type of event which occured
	*  @param attributeChange  object which holds the nature of the concept change
	*/	
	public ConceptEvent(Object source, DTSConcept concept, int eventType, ConceptAttributeChange attributeChange) {
		// The concept becomes the superclass's changed data, and getConcept casts it back.
		super(source, concept, eventType);
		this.attributeChange = attributeChange;
	}

	/** Returns the change object that contains details of the Concept attribute which changed
	*
	*  @return    ConceptAttributeChange object
	*/	
	public ConceptAttributeChange getAttributeChange() {
		return attributeChange;
	}

	/** Returns the concept which was changed. Convenience method to relieve need to cast from
	*   the super class change object which must be returned by the DataChangeEvent getChangedData method
	*
	*  @return    DTSConcept object which has been changed
	*/	
	public DTSConcept getConcept() {
		return (DTSConcept)getChangedData();
	}

	/**
	 * Determines whether a particular concept is affected by this ConceptEvent.
	 * For example OntylogConcept changed names may effect the Attributes where the changed concept is the target concept.
	 *
	 * @param concept The concept to check if it is affected.
	 * @return True if affected, else false.
	 */
	public boolean isConceptAffected(DTSConcept concept) {
		// concept must be non-null. Concepts match by the pair of id and namespace id rather than
		// by reference, so two objects for the same concept match.
		boolean isAffected = false;
		DTSConcept relatedCon = null;
		DTSConcept relatedCon2 = null;
		// if same concept, then it is affected
		if (getConcept() != null && getConcept().getId() == concept.getId() && getConcept().getNamespaceId() == concept.getNamespaceId()) {
			return true;
		}
		// if data event is not a modify event or if no attribute change, then return
		if (getEventType() != DATA_MODIFIED || attributeChange == null) {
			return isAffected;
		}
		int changeType = attributeChange.getChangeType();
		int attrType = attributeChange.getAttributeType();

		// get the related concept associated with the attribute change
		if (changeType == ConceptAttributeChange.NEW) {
			// if attribute is new, then get related concept from it
			if (attrType == ConceptAttributeChange.ASSOCIATION) {
				ConceptAssociation conAssoc = (ConceptAssociation)attributeChange.getNewAttribute();
				if (conAssoc != null) {
					relatedCon = conAssoc.getToConcept();
				}
			} else if (attrType == ConceptAttributeChange.ROLE) {
				DTSRole role = (DTSRole)attributeChange.getNewAttribute();
				if (role != null) {
					relatedCon = role.getValueConcept();
				}
			}
		} else if (changeType == ConceptAttributeChange.DELETE) {
			if (attrType == ConceptAttributeChange.ASSOCIATION) {
				ConceptAssociation conAssoc = (ConceptAssociation)attributeChange.getOldAttribute();
				if (conAssoc != null) {
					relatedCon = conAssoc.getToConcept();
				}
			} else if (attrType == ConceptAttributeChange.ROLE) {
				DTSRole role = (DTSRole)attributeChange.getOldAttribute();
				if (role != null) {
					relatedCon = role.getValueConcept();
				}
			}
		} else if (changeType == ConceptAttributeChange.MODIFY) {
			if (attrType == ConceptAttributeChange.ASSOCIATION) {
				ConceptAssociation conAssoc = (ConceptAssociation)attributeChange.getNewAttribute();
				ConceptAssociation oldConAssoc = (ConceptAssociation)attributeChange.getOldAttribute();
				if (conAssoc != null) {
					relatedCon = conAssoc.getToConcept();
				}
				if (oldConAssoc != null) {
					relatedCon2 = oldConAssoc.getToConcept();
				}
			} else if (attrType == ConceptAttributeChange.ROLE) {
				DTSRole role = (DTSRole)attributeChange.getNewAttribute();
				DTSRole oldRole = (DTSRole)attributeChange.getOldAttribute();
				if (role != null) {
					relatedCon = role.getValueConcept();
				}
				if (oldRole != null) {
					relatedCon2 = oldRole.getValueConcept();
				}
			}
		}

		if (relatedCon != null && relatedCon.getId() == concept.getId() && relatedCon.getNamespaceId() == concept.getNamespaceId()) {
			isAffected = true;
		}
		if (relatedCon2 != null && relatedCon2.getId() == concept.getId() && relatedCon2.getNamespaceId() == concept.getNamespaceId()) {
			isAffected = true;
		}
		return isAffected;
	}
	
	
	/**
	 * Determines whether a particular term is affected by this ConceptEvent.
	 * For example OntylogConcept changed synonym names may effect the Attributes referring to them.
	 *
	 * @param term The term to check if it is affected.
	 * @return True if affected, else false.
	 */
	public boolean isTermAffected(Term term) {
		// term must be non-null. Unlike isConceptAffected, nothing is matched against the event's
		// own concept. Only SYNONYM changes can affect a term, and terms match by id and namespace
		// id.
		boolean isAffected = false;
		Term relatedTerm = null;
		Term relatedTerm2 = null;
		// if data event is not a modify event or if no attribute change, then return
		if (getEventType() != DATA_MODIFIED || attributeChange == null) {
			return isAffected;
		}
		int changeType = attributeChange.getChangeType();
		int attrType = attributeChange.getAttributeType();

		// get the related terms associated with the attribute change
		if (changeType == ConceptAttributeChange.NEW) {
			// if attribute is new, then get related terms from it
			if (attrType == ConceptAttributeChange.SYNONYM) {
				Synonym synonym = (Synonym)attributeChange.getNewAttribute();
				if (synonym != null) {
					relatedTerm = synonym.getTerm();
				}
			}
		} else if (changeType == ConceptAttributeChange.DELETE) {
			if (attrType == ConceptAttributeChange.SYNONYM) {
				Synonym synonym = (Synonym)attributeChange.getOldAttribute();
				if (synonym != null) {
					relatedTerm = synonym.getTerm();
				}
			} 
		} else if (changeType == ConceptAttributeChange.MODIFY) {
			// Both the old and the new synonym terms are checked, so a synonym switched to another
			// term affects both terms.
			if (attrType == ConceptAttributeChange.SYNONYM) {
				Synonym synonym = (Synonym)attributeChange.getNewAttribute();
				Synonym oldSynonym = (Synonym)attributeChange.getOldAttribute();
				if (synonym != null) {
					relatedTerm = synonym.getTerm();
				}
				if (oldSynonym != null) {
					relatedTerm2 = oldSynonym.getTerm();
				}
			} 
		}

		if (relatedTerm != null && relatedTerm.getId() == term.getId() && relatedTerm.getNamespaceId() == term.getNamespaceId()) {
			isAffected = true;
		}
		if (relatedTerm2 != null && relatedTerm2.getId() == term.getId() && relatedTerm2.getNamespaceId() == term.getNamespaceId()) {
			isAffected = true;
		}
		return isAffected;
	}
}
