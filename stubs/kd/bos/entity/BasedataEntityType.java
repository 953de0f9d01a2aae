// Stand-in for the host platform: metadata of a basedata entity with its controller plug-ins, written from BillList's calls.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

public class BasedataEntityType extends MainEntityType {
    private static final long serialVersionUID = 1L;
    private final List<String> basedataControllers = new ArrayList<>();

    public BasedataEntityType(String name) {
        super(name);
    }

    /** Class names of the basedata controller plug-ins (mutable). */
    public List<String> getBasedataControllersProp() {
        return basedataControllers;
    }
}
