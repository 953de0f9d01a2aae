// Stand-in for the host platform: registry of form configs and list metadata, written from BillList's calls.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormMetadataCache {
    private static final Map<String, FormConfig> FORM_CONFIGS = new HashMap<>();
    private static final Map<String, FormConfig> LIST_CONFIGS = new HashMap<>();
    private static final Map<String, FormConfig> MOB_LIST_CONFIGS = new HashMap<>();
    private static final Map<String, Map<String, Object>> LIST_METAS = new HashMap<>();
    private static final Map<String, Map<String, Object>> MOB_LIST_METAS = new HashMap<>();

    public static void putFormConfig(String formId, FormConfig config) {
        FORM_CONFIGS.put(formId, config);
    }

    public static void putListFormConfig(String billFormId, FormConfig config) {
        LIST_CONFIGS.put(billFormId, config);
    }

    public static void putMobListFormConfig(String billFormId, FormConfig config) {
        MOB_LIST_CONFIGS.put(billFormId, config);
    }

    /** meta holds "BillList" -> JSON of the list control (see ControlTypes). */
    public static void putListMeta(String billFormId, Map<String, Object> meta) {
        LIST_METAS.put(billFormId, meta);
    }

    public static void putMobListMeta(String billFormId, Map<String, Object> meta) {
        MOB_LIST_METAS.put(billFormId, meta);
    }

    public static void clear() {
        FORM_CONFIGS.clear();
        LIST_CONFIGS.clear();
        MOB_LIST_CONFIGS.clear();
        LIST_METAS.clear();
        MOB_LIST_METAS.clear();
    }

    /** A form without a registered config is bound to the entity of the same id. */
    public static FormConfig getFormConfig(String formId) {
        FormConfig config = FORM_CONFIGS.get(formId);
        return config != null ? config : new FormConfig(formId);
    }

    public static FormConfig getListFormConfig(String billFormId) {
        return LIST_CONFIGS.get(billFormId);
    }

    public static FormConfig getMobListFormConfig(String billFormId) {
        return MOB_LIST_CONFIGS.get(billFormId);
    }

    public static Map<String, Object> getListMeta(String billFormId) {
        return LIST_METAS.get(billFormId);
    }

    public static Map<String, Object> getMobListMeta(String billFormId) {
        return MOB_LIST_METAS.get(billFormId);
    }
}
