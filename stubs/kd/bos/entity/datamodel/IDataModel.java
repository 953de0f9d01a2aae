// Stand-in for the host platform: the form data model, written from BillList's calls.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;

public interface IDataModel {
    /** The current user's setting under the key (JSON text), or null. */
    String getCurrUserSetting(String key);

    /** The stored bill with this key, entries as collections and references as objects; null when absent. */
    DynamicObject loadReferenceData(EntityType dt, Object pk);
}
