// Stand-in for the host platform: bill and list parameters from in-memory settings, written from BillList's calls.
package kd.bos.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.param.BillParam;

public class ParameterHelper {
    private static final Map<String, BillParam> BILL_PARAMS = new ConcurrentHashMap<>();
    private static volatile boolean needOpenYzjClient;

    public static void putBillParam(String entityNumber, BillParam param) {
        BILL_PARAMS.put(entityNumber, param);
    }

    public static BillParam getBillParam(String entityNumber) {
        return BILL_PARAMS.get(entityNumber);
    }

    public static void setNeedOpenYzjClient(boolean value) {
        needOpenYzjClient = value;
    }

    public static boolean isNeedOpenYzjClient() {
        return needOpenYzjClient;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getListOptions(long userId, String entityId, Object listUserOptionCfg, Object extra) {
        Map<String, Object> options = new HashMap<>();
        if (listUserOptionCfg instanceof Map) {
            options.putAll((Map<String, Object>) listUserOptionCfg);
        } else if (listUserOptionCfg instanceof String && !((String) listUserOptionCfg).isBlank()) {
            options.putAll(SerializationUtils.fromJsonString((String) listUserOptionCfg, Map.class));
        }
        return options;
    }
}
