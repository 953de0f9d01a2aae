// Stand-in for the host platform: builds a control tree from metadata JSON, written from BillList's calls.
package kd.bos.form;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

/**
 * JSON format: {"Type": "BillList", "Key": "billlistap", "PageRow": 20, ..., "Items": [ {"Type":
 * "ListGridView", "Key": "gridview", "Items": [ {"Type": "DecimalListColumn", "Key": "amount",
 * "ListFieldKey": "amount", "Caption": "Amount"} ]} ]}. "Type" is a simple class name from the
 * list or form control packages; every other name is matched, ignoring case and a leading "is",
 * to a public setter, whose value Jackson converts to the setter's parameter type.
 */
public class ControlTypes {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final String[] PACKAGES = { "kd.bos.list.", "kd.bos.list.column.", "kd.bos.form.control.",
            "kd.bos.form.container." };

    public static Control fromJsonString(String json) {
        try {
            return build(MAPPER.readTree(json));
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("bad control metadata: " + e.getMessage(), e);
        }
    }

    private static Control build(JsonNode node) throws Exception {
        Control control = (Control) typeOf(node.path("Type").asText()).getDeclaredConstructor().newInstance();
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> field = it.next();
            String name = field.getKey();
            if ("Type".equals(name)) {
                continue;
            }
            if ("Items".equalsIgnoreCase(name)) {
                for (JsonNode item : field.getValue()) {
                    ((Container) control).addItem(build(item));
                }
                continue;
            }
            Method setter = findSetter(control.getClass(), name);
            if (setter == null) {
                throw new IllegalArgumentException(control.getClass().getSimpleName() + " has no property " + name);
            }
            Object value = MAPPER.convertValue(field.getValue(),
                    MAPPER.getTypeFactory().constructType(setter.getGenericParameterTypes()[0]));
            setter.invoke(control, value);
        }
        return control;
    }

    private static Class<?> typeOf(String name) throws ClassNotFoundException {
        if (name.contains(".")) {
            return Class.forName(name);
        }
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException("unknown control type: " + name);
    }

    /** The setter of the property; among overloads, the one taking the getter's type. */
    private static Method findSetter(Class<?> type, String name) {
        String prop = name.length() > 2 && name.regionMatches(true, 0, "is", 0, 2)
                && Character.isUpperCase(name.charAt(2)) ? name.substring(2) : name;
        Class<?> getterType = null;
        for (Method m : type.getMethods()) {
            if (m.getParameterCount() == 0 && (m.getName().equalsIgnoreCase("get" + prop)
                    || m.getName().equalsIgnoreCase("is" + prop))) {
                getterType = m.getReturnType();
            }
        }
        Method found = null;
        for (Method m : type.getMethods()) {
            if (m.getParameterCount() == 1 && m.getName().equalsIgnoreCase("set" + prop)
                    && (found == null || m.getParameterTypes()[0] == getterType)) {
                found = m;
            }
        }
        return found;
    }
}
