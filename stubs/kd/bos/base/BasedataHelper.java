// Stand-in for the host platform: builds the basedata controller plug-ins configured on an entity, written from BillList's calls.
package kd.bos.base;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.TypesContainer;

public class BasedataHelper {
    public static List<IBasedataController> createPlugin(Object controllersProp) {
        List<IBasedataController> controllers = new ArrayList<>();
        if (controllersProp instanceof Iterable) {
            for (Object item : (Iterable<?>) controllersProp) {
                if (item instanceof IBasedataController) {
                    controllers.add((IBasedataController) item);
                } else if (item != null) {
                    controllers.add(TypesContainer.createInstance(item.toString()));
                }
            }
        }
        return controllers;
    }
}
