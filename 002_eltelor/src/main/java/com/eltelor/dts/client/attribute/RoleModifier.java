package com.eltelor.dts.client.attribute;

/**
 * The modifier of a <code>DTSRole</code>: how the role's value restriction applies
 * (for example "some" or "all").  Each modifier has the numeric id the server stores.
 *
 * @see DTSRole
 */
public class RoleModifier {

    public static final RoleModifier ALL = new RoleModifier("all", 1);
    public static final RoleModifier SOME = new RoleModifier("some", 2);
    public static final RoleModifier POSS = new RoleModifier("poss", 3);
    public static final RoleModifier NOTALL = new RoleModifier("notall", 4);
    public static final RoleModifier NOTSOME = new RoleModifier("notsome", 5);
    public static final RoleModifier SOMENOT = new RoleModifier("somenot", 6);
    public static final RoleModifier ALLNOT = new RoleModifier("allnot", 7);
    public static final RoleModifier SOMEOR = new RoleModifier("someor", 8);
    public static final RoleModifier ALLOR = new RoleModifier("allor", 9);

    private final String name;
    private final int id;

    /**
     * The constants are the only instances, so == comparison is enough.
     */
    private RoleModifier(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
