// Stand-in for the host platform: runtime config of a form, written from BillList's calls.
package kd.bos.form;

import java.util.Map;

public class FormConfig {
    private String entityTypeId;
    private Map<String, Object> listUserOption;

    public FormConfig() {
    }

    public FormConfig(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }

    public void setEntityTypeId(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    /** The list form's default user options (option name to value). */
    public Map<String, Object> getListUserOption() {
        return listUserOption;
    }

    public void setListUserOption(Map<String, Object> listUserOption) {
        this.listUserOption = listUserOption;
    }
}
