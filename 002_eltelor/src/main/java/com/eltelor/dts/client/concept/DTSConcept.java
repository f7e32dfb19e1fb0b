package com.eltelor.dts.client.concept;

import com.eltelor.dts.client.association.ConceptAssociation;
import com.eltelor.dts.client.association.Synonym;
import com.eltelor.dts.client.attribute.PropertiedObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A concept of a DTS namespace: name, id, code and namespace id, with the
 * properties, concept associations, inverse concept associations and synonyms
 * that have been fetched from the server or added locally.
 *
 * @see OntylogConcept
 */
public class DTSConcept extends PropertiedObject {

    private List conceptAssociations = new ArrayList();
    private List inverseConceptAssociations = new ArrayList();
    private List synonyms = new ArrayList();

    private int numberOfConceptAssociations;
    private int numberOfInverseConceptAssociations;
    private int numberOfSynonyms;

    /**
     * A new concept: id -1 and no code, so the server assigns both.
     */
    public DTSConcept(String name, int namespaceId) {
        this(name, -1, null, namespaceId);
    }

    public DTSConcept(String name, int id, String code, int namespaceId) {
        super(name, id, code, namespaceId);
    }

    public boolean addConceptAssociation(ConceptAssociation assoc) {
        return assoc != null && conceptAssociations.add(assoc);
    }

    public boolean deleteConceptAssociation(ConceptAssociation assoc) {
        return conceptAssociations.remove(assoc);
    }

    public boolean containsConceptAssociation(ConceptAssociation assoc) {
        return conceptAssociations.contains(assoc);
    }

    public ConceptAssociation[] getFetchedConceptAssociations() {
        return (ConceptAssociation[]) conceptAssociations.toArray(new ConceptAssociation[0]);
    }

    public boolean addInverseConceptAssociation(ConceptAssociation assoc) {
        return assoc != null && inverseConceptAssociations.add(assoc);
    }

    public boolean deleteInverseConceptAssociation(ConceptAssociation assoc) {
        return inverseConceptAssociations.remove(assoc);
    }

    public ConceptAssociation[] getFetchedInverseConceptAssociations() {
        return (ConceptAssociation[]) inverseConceptAssociations.toArray(new ConceptAssociation[0]);
    }

    public boolean addSynonym(Synonym synonym) {
        return synonym != null && synonyms.add(synonym);
    }

    public boolean deleteSynonym(Synonym synonym) {
        return synonyms.remove(synonym);
    }

    public boolean containsSynonym(Synonym synonym) {
        return synonyms.contains(synonym);
    }

    public Synonym[] getFetchedSynonyms() {
        return (Synonym[]) synonyms.toArray(new Synonym[0]);
    }

    /**
     * @return the fetched synonym marked preferred, or null if none was fetched.
     */
    public Synonym getFetchedPreferredTerm() {
        for (int i = 0; i < synonyms.size(); i++) {
            Synonym syn = (Synonym) synonyms.get(i);
            if (syn.isPreferred()) {
                return syn;
            }
        }
        return null;
    }

    /**
     * The counts are the numbers of attributes the concept has on the server,
     * which can be more than were fetched.
     */
    public int getNumberOfSpecifiedConceptAssociations() {
        return numberOfConceptAssociations;
    }

    public void setNumberOfSpecifiedConceptAssociations(int n) {
        numberOfConceptAssociations = n;
    }

    public int getNumberOfSpecifiedInverseConceptAssociations() {
        return numberOfInverseConceptAssociations;
    }

    public void setNumberOfSpecifiedInverseConceptAssociations(int n) {
        numberOfInverseConceptAssociations = n;
    }

    public int getNumberOfSpecifiedSynonyms() {
        return numberOfSynonyms;
    }

    public void setNumberOfSpecifiedSynonyms(int n) {
        numberOfSynonyms = n;
    }
}
