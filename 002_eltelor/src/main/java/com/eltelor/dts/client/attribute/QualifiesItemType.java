package com.eltelor.dts.client.attribute;

/**
 * Defines which kind of item a <code>QualifierType</code> qualifies:
 * concept associations, term associations, concept properties or term properties.
 *
 * @see QualifierType
 */
public class QualifiesItemType {

    public static final QualifiesItemType CONCEPT_ASSOCIATION =
        new QualifiesItemType("Concept Association", "CA");

    public static final QualifiesItemType TERM_ASSOCIATION =
        new QualifiesItemType("Term Association", "TA");

    public static final QualifiesItemType CONCEPT_PROPERTY =
        new QualifiesItemType("Concept Property", "CP");

    public static final QualifiesItemType TERM_PROPERTY =
        new QualifiesItemType("Term Property", "TP");

    private final String name;
    private final String code;

    /**
     * The four constants are the only instances, so == comparison is enough.
     */
    private QualifiesItemType(String name, String code) {
        this.name = name;
        this.code = code;
    }

    /**
     * @return the two-letter code the server stores: CA, TA, CP or TP.
     */
    public String getCode() {
        return code;
    }

    public String toString() {
        return name;
    }
}
