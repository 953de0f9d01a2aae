// Stand-in for the host platform: one field-control rule entry, written from BillList's calls.
package kd.bos.permission.api;

import java.io.Serializable;

public class FieldControlRuleDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private final FieldControlRule fieldControlRule;

    public FieldControlRuleDto(FieldControlRule fieldControlRule) {
        this.fieldControlRule = fieldControlRule;
    }

    public FieldControlRule getFieldControlRule() {
        return fieldControlRule;
    }
}
