// Stand-in for the host platform: the field-control rules of a user on an entity, written from BillList's calls.
package kd.bos.permission.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FieldControlRules implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<FieldControlRuleDto> fieldControlRuleDtos = new ArrayList<>();

    public List<FieldControlRuleDto> getFieldControlRuleDtos() {
        return fieldControlRuleDtos;
    }
}
