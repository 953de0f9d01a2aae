// Stand-in for the host platform: the comparison operators of filter conditions, written from BillList's calls.
package kd.bos.entity.filter;

public enum CompareTypeEnum {
    EQUAL("equal"), NOTEQUAL("notequal"), GREATER("greater"), GREATEROREQUAL("greaterorequal"), LESS("less"),
    LESSOREQUAL("lessorequal"), CONTAINS("contains"), NOTCONTAINS("notcontains"), STARTSWITH("startswith"),
    ENDSWITH("endswith"), IN("in"), NOTIN("notin"), ISNULL("isnull"), ISNOTNULL("isnotnull");

    private final String id;

    CompareTypeEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** The compare type with this id, or null. */
    public static CompareTypeEnum of(String id) {
        for (CompareTypeEnum c : values()) {
            if (c.id.equalsIgnoreCase(id)) {
                return c;
            }
        }
        return null;
    }
}
