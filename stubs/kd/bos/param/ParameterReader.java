// Stand-in for the host platform: custom bill parameters from an in-memory setting (none by default), written from BillList's calls.
package kd.bos.param;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ParameterReader {
    private static final Map<String, Map<String, Object>> PARAMS = new ConcurrentHashMap<>();

    public static void putBillParameter(String entityNumber, Map<String, Object> params) {
        PARAMS.put(entityNumber, params);
    }

    public static Map<String, Object> loadBillParameterObjectFromCache(String entityNumber) {
        return PARAMS.get(entityNumber);
    }
}
